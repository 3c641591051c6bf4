package com.cymezo.invoice.net.model

import java.io.Serializable

/** The user's invoice titles. */
class Title(val data: List<DataBean>? = null) : BaseResponse() {

    /** One title; rise_type 0 company, 1 personal; state 1 = the default title. */
    class DataBean(
        val rise_id: Int = 0,
        val rise_name: String = "",
        val rise_key: String? = null,
        val rise_type: Int = 0,
        val state: Int = 0,
        val bank_name: String? = null,
        val bank_id: String? = null,
        val address: String? = null,
        val company_phone: String? = null,
        val email: String? = null
    ) : Serializable
}
