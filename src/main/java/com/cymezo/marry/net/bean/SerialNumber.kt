package com.cymezo.marry.net.bean

import com.cymezo.institute.model.bean.apiV2.BaseCode

/** A wedding photo order: its serial number and the previews (e-photo, print layout; with and without beauty). */
class SerialNumber(val result: Result? = null) : BaseCode() {
    class Result(
        val serial_number: String = "",
        val url: List<String>? = null,
        val url_print: List<String>? = null,
        val nofair_url: List<String>? = null,
        val nofair_url_print: List<String>? = null
    )
}
