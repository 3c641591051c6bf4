/*
 * Lists the print orders returned for a set of print order ids. Rows are Serializable, so one can
 * be put into an Intent.
 */
package com.cymezo.IDPhotoVerify.model.bean

import com.cymezo.IDPhotoVerify.model.bean.base.BaseBean
import java.io.Serializable

/** The print orders of this device (order_list: older answer, order_list_final_ordered: newer). */
class LocalOrderComposingBean : BaseBean() {
    var order_list: List<OrderList>? = null
    var order_list_final_ordered: List<OrderList>? = null

    class OrderList : Serializable {
        var isChecked: Boolean = false
        var spec_name: String? = null
        var order_id_print: String? = null
        var order_id: String? = null
        var back_number: Int = 0
        var serial_number: String? = null
        var fee: String? = null
        var print_number: String? = null
        /**
         * Forces the JVM accessors to getIs_print and setIs_print instead of Kotlin's own naming
         * for properties beginning with is.
         */
        @get:JvmName("getIs_print") @set:JvmName("setIs_print")
        var is_print: Int = 0
        var order_state: Int = 0
        var express_type: Int = 0
        var create_time: String? = null
        var url_print: String? = null
    }
}
