package com.cymezo.IDPhotoVerify.main

import android.view.View
import android.widget.ListView
import com.cymezo.institute.view.base.BasePresenter
import com.cymezo.IDPhotoVerify.base.BaseView

/**
 * "My electronic photos" (LocalPicActivity): the orders kept on this phone, as the server reports
 * them now.
 */
class LocalPicContract {

    interface IView : BaseView<LocalPicPresenter> {
        fun showProgress()
        fun dismissProgress()
        /** Asks before the chosen orders are deleted. */
        fun deleteOrders(list: List<String>)
        fun updateChooseAll(flag: Boolean)
        /** An order that is not finished yet was tapped. */
        fun startAnimation(view: View)
    }

    interface Presenter : BasePresenter {
        fun callPhone()
        fun deleteServerOrders(list: List<String>)
        fun chooseAll(flag: Boolean)
        fun deleteSelected()
        fun initListAdapter(listView: ListView)
        fun getOrderList()
    }
}
