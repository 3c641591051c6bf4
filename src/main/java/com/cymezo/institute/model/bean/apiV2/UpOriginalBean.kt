package com.cymezo.institute.model.bean.apiV2

/**
 * Where to upload an original photo: the key it will be known by and the url to PUT the bytes to.
 */
class UpOriginalBean(
        val key: String = "",
        val url: String = ""
) : BaseCode()
