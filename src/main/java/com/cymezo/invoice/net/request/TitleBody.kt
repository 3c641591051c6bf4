package com.cymezo.invoice.net.request

/** A title to add or change; state true makes it the default title. */
data class TitleBody(
    val rise_type: Int,
    val rise_name: String,
    val rise_key: String,
    val state: Boolean,
    val email: String,
    val address: String,
    val company_phone: String,
    val bank_name: String,
    val bank_id: String
)
