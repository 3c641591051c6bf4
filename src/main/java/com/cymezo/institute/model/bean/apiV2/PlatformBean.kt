package com.cymezo.institute.model.bean.apiV2

import java.io.Serializable

/**
 * A print-layout image made from an order's serial number: its key, url, the spec's name and how
 * many photos fit on one print sheet.
 */
class PlatformBean(
        val image_key: String? = null,
        val image_url: String? = null,
        val spec_name: String? = null,
        val unit_per_printing: Int = 0
) : BaseCode(), Serializable
