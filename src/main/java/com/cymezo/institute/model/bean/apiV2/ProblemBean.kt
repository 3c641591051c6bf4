package com.cymezo.institute.model.bean.apiV2

import java.io.Serializable

/**
 * Frequently asked questions of one kind, each with its answer.
 */
class ProblemBean(
        val result: List<Result>? = null
) : BaseCode() {
    data class Result(
            val question: String? = null,
            val answer: String? = null
    ) : Serializable
}
