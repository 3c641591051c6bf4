/*
 * Gson model of one invoice answer: a success flag, an error message and the invoice itself in
 * data, which stays null when the answer has none.
 */
package com.cymezo.invoice.net.model

import com.google.gson.annotations.SerializedName

/** One invoice. */
class Invoice(
    @SerializedName("isSuccess") private val success: Boolean = false,
    val error: String? = null,
    val data: DataBean? = null
) {
    /**
     * The JSON field isSuccess is read into the private success and exposed only through this
     * function.
     */
    fun isSuccess(): Boolean = success

    /** fee in cents; state 0 issuing, 1 issued, 2 failed (remark says why); create_time in milliseconds. */
    class DataBean(
        val invoice_id: String = "",
        val fee: Int = 0,
        val rise_name: String = "",
        val rise_type: Int = 0,
        val rise_key: String? = null,
        val bank_name: String? = null,
        val bank_id: String? = null,
        val company_phone: String? = null,
        val address: String? = null,
        val email: String? = null,
        val state: Int = 0,
        val create_time: Long = 0,
        val remark: String? = null
    )
}
