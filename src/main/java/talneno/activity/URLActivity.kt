/*
 * Shows one web page, whose address the presenter reads from the intent, in a WebView with a
 * toolbar, progress bar and title label. onCreate sets up the layout and toolbar, then creates
 * URLPresenter. Its constructor calls initWebView and then loadWebView, so the settings and both
 * clients are in place before the first load. Back presses step through WebView history before
 * leaving the screen.
 */
package talneno.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import talneno.R

class URLActivity : AppCompatActivity(), URLContract.IView {

    var toolbar: Toolbar? = null

    private var payRulePresenter: URLPresenter? = null

    private val webChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // Values below 100 advance the bar; reaching 100 hides it instead of filling it.
            if (newProgress == 100) {
                findViewById<ProgressBar>(R.id.pb_webView_progress).visibility = View.GONE
            } else {
                findViewById<ProgressBar>(R.id.pb_webView_progress).progress = newProgress
            }
        }
    }

    private val webViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Non-network schemes are handled here: tel: opens the dialer, file:, content: and javascript: are not followed, anything else loads in place
            return if (URLUtil.isNetworkUrl(url)) {
                false
            } else {
                if (url.startsWith("tel:")) {
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                    // Skipped when no app handles ACTION_DIAL, so startActivity is never called
                    // without a dialer.
                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent)
                    }
                } else if (!URLUtil.isFileUrl(url) && !URLUtil.isContentUrl(url) && !URLUtil.isJavaScriptUrl(url)) {
                    view.loadUrl(url)
                }
                // Returned for every non-network URL, telling the WebView not to load it itself,
                // even after view.loadUrl above.
                true
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            findViewById<TextView>(R.id.pay_rule_title).text = view.title
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_url)
        initToolbar()
        // Must follow setContentView, because the presenter's constructor immediately calls
        // initWebView and loadWebView, which look up the WebView in this layout.
        payRulePresenter = URLPresenter(this)
    }

    private fun initToolbar() {
        // The safe cast leaves toolbar null when the view is missing or is not a Toolbar, which
        // skips action bar setup.
        toolbar = findViewById<View>(R.id.toolbar) as? Toolbar
        if (toolbar != null) {
            setSupportActionBar(toolbar)
            if (supportActionBar != null) {
                supportActionBar!!.setDisplayHomeAsUpEnabled(true)
                // The page title is shown in pay_rule_title instead.
                supportActionBar!!.setDisplayShowTitleEnabled(false)
            }
        }
    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item!!.itemId){
            // Up closes the screen only when a toolbar was installed; the item still goes to super
            // afterwards.
            android.R.id.home-> if(toolbar!=null){
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun loadWebView(url: String) {
        findViewById<WebView>(R.id.pay_rule_web_view).loadUrl(url)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initWebView() {
        findViewById<WebView>(R.id.pay_rule_web_view).settings.apply {
            javaScriptEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
        }
        findViewById<WebView>(R.id.pay_rule_web_view).webViewClient = webViewClient
        findViewById<WebView>(R.id.pay_rule_web_view).webChromeClient = webChromeClient
    }

    override fun onBackPressed() {
        if (findViewById<WebView>(R.id.pay_rule_web_view).canGoBack()) {
            findViewById<WebView>(R.id.pay_rule_web_view).goBack()
        } else {
            super.onBackPressed()
        }
    }


}
