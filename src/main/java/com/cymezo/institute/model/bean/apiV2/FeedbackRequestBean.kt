package com.cymezo.institute.model.bean.apiV2

/**
 * Body of a feedback: text, kind, device, contact and the keys of attached pictures.
 */
data class FeedbackRequestBean(
        var content: String? = null,
        var feed_type: Int = 0,
        var device_model: String? = null,
        var system_version: String? = null,
        var images: List<String> = emptyList(),
        var user_contact: String? = null
)
