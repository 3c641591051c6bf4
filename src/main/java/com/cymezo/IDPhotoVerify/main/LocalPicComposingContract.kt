package com.cymezo.IDPhotoVerify.main

import android.text.Spanned
import android.view.View
import android.widget.ListView
import com.cymezo.institute.view.base.BasePresenter
import com.cymezo.IDPhotoVerify.base.BaseView

/**
 * "My print orders" (LocalPicComposingActivity): the print orders kept on this phone; unpaid ones
 * can be chosen and paid together at a discount.
 */
class LocalPicComposingContract {

    interface IView : BaseView<LocalPicComposingPresenter> {
        fun showLoading()
        fun hideLoading()
        fun hideCommitButton()
        fun showCommitButton()
        fun showEmptyView()
        fun showSelectionBar()
        fun setCheckAllState(checked: Boolean)
        fun setPriceText(text: Spanned)
        /** An order that cannot be opened (still unpaid) was tapped. */
        fun startAnimation(view: View)
    }

    interface Presenter : BasePresenter {
        fun callPhone()
        fun chooseAll(flag: Boolean)
        fun getOrderList(flag: Boolean)
        fun commitOrder()
        fun initListAdapter(listView: ListView)
    }
}
