package com.cymezo.institute.model.bean.apiV2

/**
 * Answer of confirming an e-photo order: its id, the fee to pay after a promotion code and the
 * amount the promotion took off (cents).
 */
class ConfirmOrderBean(
        val order_id: String? = null,
        val pay_fee: Int = 0,
        val promotion_price: Int = 0
) : BaseCode()

/**
 * Whether an order is paid.
 */
class OrderStateBean(
        val pay_state: Boolean = false
) : BaseCode()

/**
 * Alipay order string of an order, handed to PayTask.payV2.
 */
class AliPayBean(
        val result: String = ""
) : BaseCode()
