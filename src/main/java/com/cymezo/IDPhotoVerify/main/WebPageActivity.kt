/*
 * Shows a web page in a WebView, with a progress bar that fills while the page loads and a title
 * taken from the loaded page. initEvent creates a WebPagePresenter with this activity as its view.
 * initWebView enables JavaScript and wide-viewport layout and attaches both clients, so it should
 * run before loadWebView or that load reports no progress or title. Back presses step through the
 * WebView's history before leaving the screen.
 */
package com.cymezo.idPhotoVerify.main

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
import com.cymezo.idPhotoVerify.ResourceIds
import com.cymezo.idPhotoVerify.base.BaseActivity
import com.cymezo.idPhotoVerify.util.LogUtil

class WebPageActivity : BaseActivity(), WebPageContract.IView {
    private lateinit var webPagePresenter: WebPagePresenter

    override fun getView(): Int {
        return R.layout.activity_payrule
    }

    override fun initUI() {
    }

    override fun loadWebView(url: String) {
        findViewById<WebView>(ResourceIds.id.pay_rule_web_view).loadUrl(url)
    }


    @SuppressLint("SetJavaScriptEnabled")
    override fun initWebView() {
        findViewById<WebView>(ResourceIds.id.pay_rule_web_view).apply {
            settings.apply {
                javaScriptEnabled = true
                //让内容居俯铺满
                useWideViewPort = true
                loadWithOverviewMode = true
            }
        }

        // Both client fields are property initializers, so they already exist when initWebView
        // runs.
        findViewById<WebView>(ResourceIds.id.pay_rule_web_view).webViewClient = webViewClient
        findViewById<WebView>(ResourceIds.id.pay_rule_web_view).webChromeClient = webChromeClient

    }

    //进度条
    private val webChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            LogUtil.log("progress: " + newProgress)
            // At 100 the bar is hidden; any other value, such as 40, sets the bar to 40.
            if (newProgress == 100)
                findViewById<ProgressBar>(ResourceIds.id.pb_webView_progress).visibility = View.GONE
            else
                findViewById<ProgressBar>(ResourceIds.id.pb_webView_progress).progress = newProgress
        }
    }

    private val webViewClient = object : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Returning false for http or https URLs lets the WebView load them itself.
            if (URLUtil.isNetworkUrl(url)) {
                return false
            }
            if (url.startsWith("tel:")) {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                // The dialer opens only if some app resolves ACTION_DIAL; otherwise the tap does
                // nothing.
                if (intent.resolveActivity(packageManager) != null) startActivity(intent)
            } else {
                view.loadUrl(url)
            }
            // True tells the WebView this method has handled the URL.
            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // view.title holds the page's own title once loading has finished.
            findViewById<TextView>(ResourceIds.id.pay_rule_title).text = view.title
        }

    }

    override fun initEvent() {
        webPagePresenter = WebPagePresenter(this)
    }

    override fun setPresenter(presenter: WebPageContract.Presenter) {

    }

    override fun onBackPressed() {
        if (findViewById<WebView>(ResourceIds.id.pay_rule_web_view).canGoBack()) {
            findViewById<WebView>(ResourceIds.id.pay_rule_web_view).goBack()
            return
        }
        super.onBackPressed()
    }

}
