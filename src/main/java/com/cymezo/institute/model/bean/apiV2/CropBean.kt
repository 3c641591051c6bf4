package com.cymezo.institute.model.bean.apiV2

/**
 * Answer of a crop order: its fee (cents) and order id.
 */
class CropBean(
        val result: Result? = null
) : BaseCode() {
    class Result(
            val fee: Int = 0,
            val order_id: String? = null
    )
}
