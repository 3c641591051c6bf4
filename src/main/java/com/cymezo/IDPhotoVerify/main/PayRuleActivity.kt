/*
 * Shows a web page in a WebView with a progress bar, a title taken from the page, and back
 * navigation through page history. initWebView turns on JavaScript and wide-viewport layout and
 * installs the two clients; loadWebView starts a load. The chrome client drives the progress bar.
 * The view client keeps web links inside the WebView and hands tel: and other schemes to outside
 * apps. The presenter is created in initEvent with this activity as its view.
 */
package com.cymezo.IDPhotoVerify.main

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import com.cymezo.IDPhotoVerify.R
import com.cymezo.IDPhotoVerify.base.BaseActivity
import com.cymezo.IDPhotoVerify.util.LogUtil

class PayRuleActivity : BaseActivity(),
    PayRuleContract.IView {
    private lateinit var payRulePresenter: PayRulePresenter

    private val webChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            LogUtil.logD("progress: $newProgress")
            // At 100 the bar is hidden. Any lower progress shows it again, so later page loads
            // show their progress too.
            if (newProgress == 100) {
                findViewById<ProgressBar>(R.id.pb_webView_progress).visibility = View.GONE
                return
            }
            findViewById<ProgressBar>(R.id.pb_webView_progress).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.pb_webView_progress).progress = newProgress
        }
    }
    private val webViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Network URLs return false and the WebView loads them itself. A tel: link opens the
            // dialer only if some app can handle it. Any other scheme is opened by an app that can
            // handle it, if there is one.
            if (!URLUtil.isNetworkUrl(url)) {
                if (url.startsWith("tel:")) {
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent)
                    }
                } else {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent)
                    }
                }
                return true
            }
            return false
        }

        // Runs after every finished load, including links followed inside the WebView, so the
        // header shows the current page's title.
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            findViewById<TextView>(R.id.pay_rule_title).text = view.title
        }
    }

    override fun setPresenter(presenter: PayRuleContract.Presenter) {
    }

    /**
     * Settings and clients from initWebView apply only to loads started after they are set.
     */
    override fun loadWebView(url: String) {
        findViewById<WebView>(R.id.pay_rule_web_view).loadUrl(url)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initWebView() {
        val webSettings = findViewById<WebView>(R.id.pay_rule_web_view).settings
        webSettings.javaScriptEnabled = true
        // Wide viewport plus overview mode lays the page out at the width its viewport asks for,
        // then zooms out so it fits the screen width.
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        findViewById<WebView>(R.id.pay_rule_web_view).webViewClient = webViewClient
        findViewById<WebView>(R.id.pay_rule_web_view).webChromeClient = webChromeClient
    }

    override fun getView(): Int {
        return R.layout.activity_payrule
    }

    override fun initUI() {}

    override fun initEvent() {
        // The presenter gets this activity as its view; nothing else is started here.
        payRulePresenter = PayRulePresenter(this)
    }

    /**
     * Back steps through the WebView history first. The activity closes only when there is no
     * earlier page.
     */
    override fun onBackPressed() {
        if (findViewById<WebView>(R.id.pay_rule_web_view).canGoBack()) {
            findViewById<WebView>(R.id.pay_rule_web_view).goBack()
        } else {
            super.onBackPressed()
        }
    }
}
