/*
 * Reads a URL from the hosting activity's intent and, while the presenter is built, makes the view
 * set up and load it; subscribe and unSubscribe do nothing.
 */
package com.cymezo.institute.view.activity

import android.text.TextUtils

import androidx.fragment.app.FragmentActivity

class WebPagePresenter(mView: WebPageContract.IView) : WebPageContract.Presenter {


    private var webUrl: String?
    val mView = mView

    init {
        // The view must be a FragmentActivity, or this cast throws.
        val url = (mView as FragmentActivity).intent.getStringExtra("url")
        // A missing or empty extra falls back to a fixed default address, so the later non-null
        // assertion holds.
        webUrl = if (TextUtils.isEmpty(url)) "http://www.webpage-host.example/payrule" else url
        mView.initWebView()
        mView.loadWebView(webUrl!!)
    }

    override fun subscribe() {
    }

    override fun unSubscribe() {
    }
}
