package com.cymezo.IDPhotoVerify.model.bean

import com.cymezo.institute.model.bean.apiV2.BaseCode
import java.io.Serializable

/** The ID photo made by a smudge request, with its new order (code 200 = made). */
class SmudgeBean : BaseCode() {
    var result: Result? = null

    class Result : Serializable {
        var fee: Float = 0f
        var serial_number: String? = null
        var is_print: Boolean = false
        var url: String? = null
        var url_print: String? = null
    }
}
