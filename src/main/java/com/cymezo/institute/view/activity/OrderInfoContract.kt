/*
 * Declares how the order-detail screen and its presenter talk. The presenter loads or deletes one
 * order by its id, and the view shows or hides a progress dialog and renders the loaded order.
 */
package com.cymezo.institute.view.activity

import com.cymezo.institute.model.bean.apiV2.InfoOrderEle
import com.cymezo.institute.view.base.BasePresenter
import com.cymezo.institute.view.base.BaseView

/**
 * Order detail (OrderInfoActivity and OrderInfoPresenter): load and delete one order.
 */
class OrderInfoContract {

    interface IView : BaseView<OrderInfoPresenter> {
        fun showProgressDialog()

        fun dismissProgressDialog()

        fun loadOrderInfo(orderInfo: InfoOrderEle)
    }

    interface Presenter : BasePresenter {
        fun getOrderInfo(orderId: String)

        fun deleteOrder(orderId: String)
    }
}
