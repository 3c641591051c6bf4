package com.cymezo.institute.model.bean.apiV2

import java.io.Serializable

/**
 * Answer of a background replacement: the urls of the photo on each background colour.
 */
class ReplaceBean(
        val result: Result? = null
) : BaseCode() {
    data class Result(
            val file_name_list: List<String>? = null
    ) : Serializable
}
