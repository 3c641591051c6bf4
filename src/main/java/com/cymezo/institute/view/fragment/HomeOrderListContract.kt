/*
 * Defines the view and presenter interfaces for the home order list: the presenter fetches orders,
 * and the view receives the list, opens one order's details and shows or hides a progress dialog.
 */
package com.cymezo.institute.view.fragment

import com.cymezo.institute.model.bean.apiV2.InfoOrderEle
import com.cymezo.institute.view.base.BasePresenter
import com.cymezo.institute.view.base.BaseView

class HomeOrderListContract {
    interface IView : BaseView<HomeOrderListPresenter> {
        fun refreshList(orderList: ArrayList<InfoOrderEle>)
        fun go2OrderInfo(position: Int, orderList: InfoOrderEle)
        fun showDialog()
        fun dismissDialog()
    }

    interface Presenter : BasePresenter {
        fun getEleOrderList()
    }
}
