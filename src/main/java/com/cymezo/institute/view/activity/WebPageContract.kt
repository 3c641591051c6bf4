/*
 * Declares the presenter and view roles for a page that sets up a web view and loads a URL into
 * it.
 */
package com.cymezo.institute.view.activity

import com.cymezo.institute.view.base.BasePresenter
import com.cymezo.institute.view.base.BaseView

class WebPageContract {

    interface Presenter:BasePresenter

    interface IView : BaseView<Presenter> {
        fun initWebView()
        fun loadWebView(url: String)
    }
}
