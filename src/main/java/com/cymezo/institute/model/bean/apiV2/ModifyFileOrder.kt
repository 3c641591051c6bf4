package com.cymezo.institute.model.bean.apiV2

/**
 * Answer of a file-size change order: the order id and whether it is paid (1) or not (0).
 */
class ModifyFileOrder(
        val result: Result? = null
) : BaseCode() {
    data class Result(
            val payment_state: Int = 0,
            val order_id: String = ""
    )
}
