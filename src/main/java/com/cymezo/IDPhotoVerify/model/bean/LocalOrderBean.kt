/*
 * Lists the e-photo orders returned for a set of order ids. Rows are Serializable, so one can be
 * put into an Intent.
 */
package com.cymezo.IDPhotoVerify.model.bean

import com.cymezo.IDPhotoVerify.model.bean.base.BaseBean
import java.io.Serializable

/** The e-photo orders of this device (order_list: older answer, order_list_final_ordered: newer). */
class LocalOrderBean : BaseBean() {
    var order_list: List<OrderList>? = null
    var order_list_final_ordered: List<OrderList>? = null

    class OrderList : Serializable {
        /**
         * Starts false on every parsed row.
         */
        var isChecked: Boolean = false
        var order_id: String? = null
        var spec_id: Int = 0
        var spec_name: String? = null
        var order_id_print: String? = null
        var serial_number: String? = null
        var url: String? = null
        var url_print: String? = null
        var composingUrl: String? = null
        var back_number: Int = 0
        /**
         * Pins the Java accessor names to getIs_print and setIs_print rather than the names Kotlin
         * derives for a property starting with is.
         */
        @get:JvmName("getIs_print") @set:JvmName("setIs_print")
        var is_print: Int = 0
        var order_state: Int = 0
        var fee: String? = null
        var create_time: String = ""
    }
}
