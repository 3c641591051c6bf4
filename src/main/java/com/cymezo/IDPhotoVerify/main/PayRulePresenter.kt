/*
 * Presenter for a web-view screen that, on construction, loads the launching intent's "url" extra,
 * or Config2.PAY_RULE_URL when that extra is null or empty.
 */
package com.cymezo.IDPhotoVerify.main

import androidx.fragment.app.FragmentActivity
import android.text.TextUtils
import com.cymezo.IDPhotoVerify.config.Config as Config2

class PayRulePresenter(val mView: PayRuleContract.IView) : PayRuleContract.Presenter {
    private var webUrl: String? = null

    init {
        // mView must be a FragmentActivity, or this cast throws during construction.
        this.webUrl = (mView as FragmentActivity).intent.getStringExtra("url")
                .let {
                    if (TextUtils.isEmpty(it)) Config2.PAY_RULE_URL else it
                }

        mView.initWebView()
        mView.loadWebView(webUrl!!)
    }

    override fun subscribe() {

    }

    override fun unSubscribe() {

    }
}
