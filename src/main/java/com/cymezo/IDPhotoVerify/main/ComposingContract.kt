package com.cymezo.IDPhotoVerify.main

import com.cymezo.institute.view.base.BasePresenter
import com.cymezo.IDPhotoVerify.base.BaseView

/**
 * Print-order form (ComposingActivity) and its presenter. The presenter speaks of the layout image,
 * the spec name, progress and success; the screen shows them as the composing image, the title,
 * its progress dialog and the pay-way dialog (confirmed order: "make another" or "pay now").
 */
class ComposingContract {

    interface IView : BaseView<ComposingPresenter> {
        fun showPayWayDialog()
        fun showProgressDialog()
        fun hideProgressDialog()
        fun showComposingTitle(title: String)
        fun showComposingImage(url: String)

        fun showComposingUrl(url: String) = showComposingImage(url)
        fun showSpecName(name: String) = showComposingTitle(name)
        fun showProgress() = showProgressDialog()
        fun hideProgress() = hideProgressDialog()
        fun showSuccess() = showPayWayDialog()
    }

    interface Presenter : BasePresenter {
        fun directPay(finalPageNumber: Int, normalOrUrgent: Int, payment_root: String)
        fun takeMore(normalOrUrgent: Int, finalPageNumber: Int)
        fun expressDetail()
        fun confirmOrder(name: String, phone: String, address: String, addressDetail: String)
    }
}
