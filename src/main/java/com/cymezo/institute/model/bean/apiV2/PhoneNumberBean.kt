package com.cymezo.institute.model.bean.apiV2

/**
 * Customer service phone numbers (photos and prints).
 */
class PhoneNumberBean(
        val phone_number: String? = null,
        val print_phone_number: String? = null
) : BaseCode()
