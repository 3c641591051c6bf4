package com.cymezo.IDPhotoVerify.model.bean.base

/**
 * A merged print order made of several print orders (one payment for all of them).
 */
class ComposingAllBean : BaseBean() {
    var com_order_id: String? = null
    var serial_number: String? = null
    var total_fee: String? = null
    var total_print_number: Int = 0
}
