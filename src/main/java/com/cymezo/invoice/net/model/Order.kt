package com.cymezo.invoice.net.model

/** Orders that can be invoiced. */
class Order(val data: List<DataBean> = emptyList()) : BaseResponse() {

    /** One paid order; createTime in milliseconds, fee in cents. */
    class DataBean(
        val order_id: String = "",
        val createTime: Long = 0,
        val fee: Int = 0,
        var isChecked: Boolean = false
    )
}
