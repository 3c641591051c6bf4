/*
 * Holds the upload answer as parallel lists of photo paths plus the new order. check_result reuses
 * CheckResult, the type a check request also returns.
 */
package com.cymezo.IDPhotoVerify.model.bean

import com.cymezo.IDPhotoVerify.model.CheckResult
import com.cymezo.IDPhotoVerify.model.bean.base.BaseBean
import java.io.Serializable

/** Answer of an upload: the made ID photos (one per background colour) and the new order. */
class UploadResultBean : BaseBean() {
    var result: Result? = null

    class Result : Serializable {
        var url: List<String>? = null
        var url_nofair: List<String>? = null
        var url_print: List<String>? = null
        var url_print_nofair: List<String>? = null
        var size: List<Int>? = null
        var check: Int = 0
        /**
         * Keeps the Java accessor names getIs_print and setIs_print for this property.
         */
        @get:JvmName("getIs_print") @set:JvmName("setIs_print")
        var is_print: Int = 0
        /**
         * Per-item verdicts of the uploaded photo, or null when the answer has none.
         */
        var check_result: CheckResult? = null
        var order_id: String? = null
        var order_id_print: String? = null
        var serial_number: String? = null
        var fee: Float = 0f
    }
}
