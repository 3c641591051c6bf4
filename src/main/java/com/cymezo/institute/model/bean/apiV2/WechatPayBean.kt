package com.cymezo.institute.model.bean.apiV2

import java.io.Serializable

/**
 * WeChat pay parameters of an order (empty prepayid when WeChat pay is not possible).
 */
class WechatPayBean(
        val result: Result? = null
) : BaseCode() {
    data class Result(
            val noncestr: String? = null,
            val partnerid: String? = null,
            val prepayid: String? = null,
            val timestamp: String? = null,
            val sign: String? = null
    ) : Serializable
}
