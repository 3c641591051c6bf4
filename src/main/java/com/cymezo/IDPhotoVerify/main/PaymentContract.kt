package com.cymezo.IDPhotoVerify.main

import com.cymezo.IDPhotoVerify.model.bean.PromotionBean

/**
 * Payment of the electronic photo as PaymentPage drives it: fee in yuan, share and app-market
 * comment discounts (1 yuan each), promotion code, Alipay or WeChat, then the photo is saved.
 */
class PaymentContract {

    interface PaymentView {
        fun showSerialNumber(number: String)
        fun showFee(fee: Float)
        fun commentLayoutVisibility(): Int
        fun hideCommentLayout()
        fun showCommentLayout()
        /** type: 0 share already done, 1 shared now, 2 commented. */
        fun updateFee(type: Int, fee: Float)
        fun showLocalLayout()
        fun showWechatSelected()
        fun showAliSelected()
        fun showShareOnly()
        fun showShareAndComment()
        fun isDiscountCodeChanged(): Boolean
        fun getDiscountCode(): String
        fun showLoading()
        fun hideLoading()
        fun showProgress(text: String)
        fun showDiscountCodeError(text: String)
        fun showPromotion(promotion: PromotionBean, fee: Float)
    }

    interface PaymentPresenter {
        fun setNoNeedToPay(flag: Boolean)
        fun dealWithQQMarket()
        fun dealWithCommentOrder()
        fun dealWithCommentLayout()
        fun dealWithOtherMarket()
        fun ifFromOtherPage()
        fun selectWechat()
        fun selectAli()
        fun noPayment()
        fun onPayTypeChosen(wechatpay: String)
        fun putInstanceFee(newFee: Float)
        fun getInstanceFee(): Float
        fun payment()
        fun displayShare()
        fun commentMarket()
        fun subscribe2()
        fun unSubscribe()
    }
}
