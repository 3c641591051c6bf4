/*
 * Shows a web page in one WebView with a title bar and a progress bar. initUI reads the "url" and
 * "PRIVACY_URL" extras and configures the WebView through initWebView. It then loads either the
 * privacy page or the given url, and finishes the activity when there is no usable url. The
 * webViewClient property sets the title when a page finishes and decides how links are opened. The
 * webChromeClient property drives the progress bar. Back presses walk the WebView history before
 * leaving.
 */
package com.cymezo.institute.view.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView

import com.cymezo.institute.R
import com.cymezo.institute.util.NetworkUtil
import com.cymezo.institute.util.StatusBarUtil
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.view.base.BaseActivity
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class WebPageActivity : BaseActivity() {

    override fun getView(): Int {
        return R.layout.activity_webpage
    }

    override fun initUI() {
        StatusBarUtil.setStatusBarColor(this, R.color.pageWhiteBackgroundColor)
        val url: String? = intent.getStringExtra("url")
        ToastUtil.logger.log("url=$url")
        // When this flag is true the url extra is ignored and the privacy page is loaded instead.
        val privacyUrl: Boolean = intent.getBooleanExtra("PRIVACY_URL", false)

        // Settings and clients must be in place before any loadUrl below, or the first page would
        // load without JavaScript or the title and progress callbacks.
        initWebView()

        when {
            privacyUrl -> {
                // With a connection the remote privacy page is loaded; offline, the copy bundled
                // in assets is shown instead.
                when (NetworkUtil.isNetworkConnected(this)) {
                    true -> {
                        this@WebPageActivity.findViewById<WebView>(R.id.pay_rule_web_view).loadUrl("http://www.company.example/privacy/")
                    }
                    false -> {
                        this@WebPageActivity.findViewById<WebView>(R.id.pay_rule_web_view).loadUrl("file:///android_asset/web/PRIVACY_URL.html")
                    }
                }
            }
            !privacyUrl -> {
                // Both null and "" count as no page, so a missing extra finishes the activity with
                // an error toast instead of loading an empty view.
                val isEffectiveURL = !url.isNullOrEmpty()
                when (isEffectiveURL) {
                    true -> {
                        this@WebPageActivity.findViewById<WebView>(R.id.pay_rule_web_view).loadUrl(url)
                    }
                    false -> {
                        this@WebPageActivity.finish()
                        ToastUtil.logger.toast("网页异常！！")
                    }
                }
            }
        }
    }

    override fun initEvent() {
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        val webSettings: WebSettings = findViewById<WebView>(R.id.pay_rule_web_view).settings
        webSettings.javaScriptEnabled = true //允许使用js
        webSettings.useWideViewPort = true

        // On API 21 and above the assignment inside the version check below replaces this one, so
        // compatibility mode is what takes effect there.
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW

        //设置加载图片控制
        webSettings.blockNetworkImage = false
        webSettings.loadWithOverviewMode = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            webSettings.blockNetworkImage = false
        }

        // These are the property objects defined below; property initializers run when the
        // activity is constructed, so they already exist here.
        findViewById<WebView>(R.id.pay_rule_web_view).webViewClient = webViewClient
        findViewById<WebView>(R.id.pay_rule_web_view).webChromeClient = webChromeClient
    }

    override fun onBackPressed() {
        // Closes the activity only when the WebView has no earlier page to return to.
        when (findViewById<WebView>(R.id.pay_rule_web_view).canGoBack()) {
            true -> {
                findViewById<WebView>(R.id.pay_rule_web_view).goBack()
            }
            false -> {
                super.onBackPressed()
            }
        }
    }

    private val webViewClient = object : WebViewClient() {

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // When the reported title equals the URL, a fixed app name is shown rather than the
            // raw address.
            when (view.title != url) {
                true -> {
                    findViewById<TextView>(R.id.pay_rule_title).text = view.title
                }
                false -> {
                    findViewById<TextView>(R.id.pay_rule_title).text = "「证件照研究院」"
                }
            }

            ToastUtil.logger.log("view.title:${view.title}")
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return when {
                url.contains(".apk") -> {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    this@WebPageActivity.startActivity(intent)
                    false
                }
                URLUtil.isNetworkUrl(url) -> {
                    false
                }
                // The dial screen opens only if some app resolves the intent, but true is returned
                // either way, so the WebView never loads the tel: link.
                url.startsWith("tel:") -> {
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                    if (intent.resolveActivity(packageManager) != null) {
                        this@WebPageActivity.startActivity(intent)
                    }
                    true
                }
                else -> {
                    // Any other scheme goes to SensorsDataAutoTrackHelper.loadUrl with this view
                    // and is reported as handled.
                    @Suppress("DEPRECATION")
                    SensorsDataAutoTrackHelper.loadUrl(view, url)
                    true
                }
            }
        }

    }

    private val webChromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            ToastUtil.logger.log("progress: $newProgress")
            // At 100 the bar is hidden with INVISIBLE, which keeps its layout space; lower values
            // update its progress.
            when (newProgress) {
                100 -> {
                    findViewById<ProgressBar>(R.id.webView_progress).visibility = View.INVISIBLE
                }
                else -> {
                    findViewById<ProgressBar>(R.id.webView_progress).progress = newProgress
                }
            }

        }

    }

}
