/*
 * Declares the view and presenter pair for a screen that sets up and loads a web page URL.
 */
package com.cymezo.IDPhotoVerify.main

import com.cymezo.institute.view.base.BasePresenter
import com.cymezo.IDPhotoVerify.base.BaseView

class PayRuleContract {
    interface IView : BaseView<Presenter> {

        fun initWebView()

        fun loadWebView(url: String)
    }

    interface Presenter : BasePresenter
}
