package com.cymezo.institute.view.activity

import android.app.Activity
import com.cymezo.institute.model.bean.apiV2.ReplaceBean
import com.cymezo.institute.view.base.BasePresenter
import com.cymezo.institute.view.base.BaseView

/**
 * Background replacement of an own photo (ReplacementBackgroundActivity and
 * ReplacementBackgroundPresenter).
 */
class ReplacementBackgroundContract {

    interface IView : BaseView<Presenter> {
        /** A request failed; the screen shows the text and closes. */
        fun serverError(text: String)

        /** The photo on each background colour is ready. */
        fun initData(result: ReplaceBean.Result)

        fun showDialog()

        fun dismissDialog()
    }

    interface Presenter : BasePresenter {
        /** Uploads the photo and asks for it on each background colour. */
        fun getUploadAddress(activity: Activity, bytes: ByteArray)

        /** Orders the colour at this index, or all colours for -1, then opens the payment. */
        fun goPay(index: Int)
    }
}
