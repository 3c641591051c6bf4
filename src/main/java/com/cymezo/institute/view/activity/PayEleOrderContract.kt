package com.cymezo.institute.view.activity

import com.cymezo.institute.view.base.BasePresenter
import com.cymezo.institute.view.base.BaseView

/**
 * Payment of an e-photo order (PayEleOrderActivity and PayEleOrderPresenter): promotion code,
 * Alipay or WeChat, then the order state check.
 */
class PayEleOrderContract {

    interface IView : BaseView<PayEleOrderPresenter> {
        /** Shows the order id, or the serial number while no order exists yet. */
        fun showSerialNumber(serialNumber: String)

        /** Shows the amount in cents. */
        fun showPayPrice(fee: Int)

        fun displayAliPay()

        fun displayWechat()

        /** Hides the promotion code for orders that already exist (order list, crop, replace). */
        fun hideIfFromContinuePage()

        /** True when the user has typed a promotion code. */
        fun textIsChange(): Boolean

        fun getDiscountText(): String

        /** Shows the price after the promotion code (both in cents) and asks to pay on. */
        fun displayContinueToPay(actualPaidPrice: Int, preferentialPrice: Int)

        fun showDiscountText(text: String)

        /** The order is confirmed: the promotion code can no longer change. */
        fun orderGenerated()

        fun showProgressDialog()

        fun dismissProgressDialog()
    }

    interface Presenter : BasePresenter {
        fun selectAli()

        fun selectWechat()

        /** Restores the fee kept across a recreation of the screen. */
        fun getInstanceFee(fee: Int)

        /** The fee to keep across a recreation of the screen. */
        fun putInstanceFee(): Int

        fun ifFromOtherPage()

        fun generateOrders()

        /** Asks the server whether the order is paid, then goes on or reports the error. */
        fun confirmOrder()

        fun changeView()
    }
}
