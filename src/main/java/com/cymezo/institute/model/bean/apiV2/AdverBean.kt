package com.cymezo.institute.model.bean.apiV2

import java.io.Serializable

/**
 * Banner list of one advert type (e.g. "announcement"): picture and the page it opens.
 */
class AdverBean(
        val result: List<Result>? = null
) : BaseCode() {
    data class Result(
            val img_url: String = "",
            val jump_url: String = ""
    ) : Serializable
}
