package com.cymezo.institute.model.bean.apiV2

import java.io.Serializable

/**
 * Result of a manufacture task (code 482 while it is still queued): the made photo(s) with their
 * key and url, the beauty intermediate data (Base64) and a note about changed clothes.
 */
class ManufactureBean(
        code: Int = 0,
        error: String? = null,
        @JvmField val result: List<Result>? = null,
        @JvmField val beauty_intermediate_result: String = "",
        @JvmField val dress_up_message: String? = null
) : BaseCode(code, error), Serializable {
    data class Result(
            val key: String? = null,
            val image_url: String? = null
    ) : Serializable
}

/**
 * Answer of a finished manufacture: the serial number an order is made from.
 */
class ManufactureDoneBean(
        @JvmField val result: Result? = null
) : BaseCode() {
    data class Result(
            val serial_number: String? = null
    ) : Serializable
}

/**
 * Answer of creating a manufacture task.
 */
class Task(
        val task_id: String = ""
) : BaseCode()
