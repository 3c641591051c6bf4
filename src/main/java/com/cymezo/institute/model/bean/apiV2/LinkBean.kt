package com.cymezo.institute.model.bean.apiV2

/**
 * A page link of one kind (guide, course, privacy...).
 */
class LinkBean(
        val url: String? = null
) : BaseCode()
