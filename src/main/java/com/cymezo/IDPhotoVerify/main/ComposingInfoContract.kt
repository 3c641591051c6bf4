/*
 * Declares the view and presenter of the print-order detail screen. The default methods at the end
 * of IView map the presenter's names onto the screen's own methods, so an implementation writes
 * only the abstract ones.
 */
package com.cymezo.IDPhotoVerify.main

import com.cymezo.institute.view.base.BasePresenter
import com.cymezo.IDPhotoVerify.base.BaseView
import com.cymezo.IDPhotoVerify.model.OrderDetail

/**
 * Print-order detail (ComposingInfoActivity): price, consignee and delivery of one print order.
 */
class ComposingInfoContract {

    interface IView : BaseView<ComposingInfoPresenter> {
        fun showProgressDialog()
        fun hideProgressDialog()
        fun setPrice(price: Float)
        fun showOrderDetail(orderDetail: OrderDetail)
        fun showDeliveryTip(text: String)
        fun hideDeliveryTip()
        /** The tracking number as shown. */
        fun getTextString(): String

        fun showProgress() = showProgressDialog()
        fun hideProgress() = hideProgressDialog()
        fun showTip(text: String) = showDeliveryTip(text)
        fun hideTip() = hideDeliveryTip()
        /**
         * The code is read back from the screen's text, not from the order data, so it is only as
         * current as the last showOrderDetail.
         */
        fun getOrderCode(): String = getTextString()
    }

    interface Presenter : BasePresenter {
        fun copyCode()
        fun getOrderDetail()
        fun backWardEvent()
    }
}
