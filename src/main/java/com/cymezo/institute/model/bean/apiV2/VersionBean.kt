package com.cymezo.institute.model.bean.apiV2

/**
 * The newest Android version code the server knows.
 */
class VersionBean(
        val android_version: Int? = null
) : BaseCode()
