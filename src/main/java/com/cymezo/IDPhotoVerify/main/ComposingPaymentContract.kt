package com.cymezo.IDPhotoVerify.main

import com.cymezo.institute.view.base.BasePresenter
import com.cymezo.IDPhotoVerify.base.BaseView

/**
 * Payment of a print order (ComposingPaymentActivity). displayWechat shows Alipay chosen (the
 * first-selected way), displayAliPay shows WeChat chosen; cheatResult switches to the paid state.
 */
class ComposingPaymentContract {

    interface IView : BaseView<ComposingPaymentPresenter> {
        fun setPrice(string: Float?)
        fun showSerialNumber(number: String)
        fun cheatResult(fromWhere: String?)
        fun showProgressDialog()
        fun hideProgressDialog()
        fun displayAliPay()
        fun displayWechat()
        fun showPageNumber(number: Int)

        fun showProgress() = showProgressDialog()
        fun hideProgress() = hideProgressDialog()
        fun showWechatChecked() = displayAliPay()
        fun showPaySuccess(fromWhere: String?) = cheatResult(fromWhere)
    }

    interface Presenter : BasePresenter {
        fun getOrderIdPrint(): String
        fun selectAli()
        fun selectWechat()
        fun payment()
        fun seeOrderDetail()
    }
}
