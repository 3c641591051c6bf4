/*
 * Defines the view and presenter pair for a web page screen: the view sets up and loads a web view
 * and uploads an image by key, and the presenter requests that image.
 */
package com.cymezo.institute.view.activity

import com.cymezo.institute.model.bean.apiV2.PlatformRequestBean
import com.cymezo.institute.view.base.BasePresenter
import com.cymezo.institute.view.base.BaseView

class ComposingWebPageContract {

    interface IView : BaseView<Presenter> {
        fun initWebView()
        fun loadWebView(url: String)
        /**
         * Called with the key that the presenter gets back from a successful image request.
         */
        fun uploadImage(imageKey: String)
    }

    interface Presenter : BasePresenter {
        fun requestImage(platformRequestBean: PlatformRequestBean)
    }
}
