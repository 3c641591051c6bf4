package com.cymezo.idPhotoVerify.main

import com.cymezo.institute.view.base.BasePresenter
import com.cymezo.IDPhotoVerify.base.BaseView

/**
 * Payment of the electronic photo (PaymentActivity): fee in cents, promotion code, Alipay or WeChat,
 * then the photo is saved and the extract page opens.
 */
class PaymentContract {

    interface IView : BaseView<Presenter> {
        /** An order paid on from "my photos" takes no promotion code. */
        fun hideIfFromContinuePage()
        fun showPrice(fee: Int)
        fun showSerialNumber(text: String)
        fun showDiscountText(text: String)
        fun showProgressDialog()
        fun setProgressDialogText(text: String)
        fun textIsChange(): Boolean
        fun dismissProgressDialog()
        fun getDiscountText(): String
        fun displayWechat()
        fun displayAliPay()
        /** Prices in cents after a valid promotion code: what is left to pay and what it saves. */
        fun displayContinueToPay(actualPaidPrice: Int, preferentialPrice: Int)
        fun payDown()
    }

    interface Presenter : BasePresenter {
        fun onWechatPaySuccess()
        fun restoreFee(fee: Int)
        fun getFee(): Int
        fun selectAliPay()
        fun selectWechat()
        fun pay()
        fun seeDetail()
        fun onStart()
        fun onStop()
    }
}
