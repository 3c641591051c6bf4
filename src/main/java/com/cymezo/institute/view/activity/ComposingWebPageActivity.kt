/*
 * Hosts a WebView page and exposes this activity to the page's JavaScript as the object "payment",
 * so the page can ask for an image upload, start an Alipay or WeChat payment, or reroute the app's
 * activity stack. Answers go back to the page by loading a javascript: URL that calls
 * __onAppMessage with a type and a value. initUI reads the intent extras, sets up the WebView and
 * loads the page. initEvent creates the presenter that the requestImage bridge calls use. WeChat
 * results come in through a local broadcast receiver, which is registered in initUI and
 * unregistered in onDestroy.
 */
package com.cymezo.institute.view.activity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.cymezo.institute.R
import com.cymezo.institute.model.bean.apiV2.PlatformRequestBean
import com.cymezo.institute.model.bean.apiV2.PrintImageBean
import com.cymezo.institute.util.ActivityStackUtil
import com.cymezo.institute.util.AppMarketHelper
import com.cymezo.institute.util.BrowserHelper
import com.cymezo.institute.util.StatusBarUtil
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.view.base.BaseActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_webpage.*

@SuppressLint("Registered")
class ComposingWebPageActivity : BaseActivity(), ComposingWebPageContract.IView {

    // Comes from the "url" extra; initUI swaps in a default page when it is null or empty, which
    // is what makes the later webUrl!! non-null.
    private var webUrl: String? = null
    private lateinit var webPagePresenter: ComposingWebPagePresenter
    private var wechatPayReceiver: WechatPayReceiver? = null
    // Together with isFair, this comes from the intent (defaults 0 and true) and is copied into
    // every PlatformRequestBean that the bridge builds.
    private var backNumber: Int = 0
    private var serialNumber: String? = null
    private var isFair: Boolean = true
    // This is appended to the WebView's default user agent; a "UserAgent" extra replaces this
    // suffix, and a missing extra keeps it.
    private var mUserAgentString: String = " app/exampleApp"

    override fun getView(): Int {
        return R.layout.activity_webpage
    }

    override fun setPresenter(presenter: ComposingWebPageContract.Presenter) {
    }

    override fun initUI() {
        StatusBarUtil.setStatusBarColor(this@ComposingWebPageActivity, R.color.pageWhiteBackgroundColor)
        wechatPayReceiver = WechatPayReceiver()
        // This is a local broadcast, so only senders in this app process reach the receiver;
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this@ComposingWebPageActivity).registerReceiver(wechatPayReceiver!!,
                IntentFilter("wechat_payment_action"))
        webUrl = this@ComposingWebPageActivity.intent.getStringExtra("url")
        serialNumber = this@ComposingWebPageActivity.intent.getStringExtra("serial_number")
        backNumber = this@ComposingWebPageActivity.intent.getIntExtra("back_number", 0)
        isFair = this@ComposingWebPageActivity.intent.getBooleanExtra("is_fair", true)
        mUserAgentString = this@ComposingWebPageActivity.intent.getStringExtra("UserAgent") ?: mUserAgentString
        webUrl = if (TextUtils.isEmpty(webUrl)) "https://www.app-host.example/payrule" else webUrl
        initWebView()
        loadWebView(webUrl!!)
    }

    override fun initEvent() {
        webPagePresenter = ComposingWebPagePresenter(this)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initWebView() {
        // JavaScript must be on for the "payment" bridge to work; the wide viewport together with
        // overview mode fits the page to the screen width.
        val webSettings = pay_rule_web_view.settings
        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.userAgentString += mUserAgentString
        webSettings.domStorageEnabled = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This setter exists only from Lollipop on, hence the guard; compatibility mode lets a
            // secure page load some insecure subresources.
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        pay_rule_web_view.webViewClient = webViewClient
        pay_rule_web_view.webChromeClient = webChromeClient

        // Each @JavascriptInterface method becomes callable as payment.<name>() from whatever page
        // this view shows, and such calls run on a WebView background thread, not the main thread.
        pay_rule_web_view.addJavascriptInterface(this@ComposingWebPageActivity, "payment")
    }

    override fun loadWebView(url: String) {
        pay_rule_web_view.loadUrl(url)
    }

    // The presenter may call this from a background thread, and the WebView must be driven from
    // the main thread; for key "k1" the page gets __onAppMessage({type:'uploadImage',value:'k1'}),
    // with the key placed between single quotes as is.
    override fun uploadImage(imageKey: String) {
        runOnUiThread {
            dismissBaseProgressBar()
            pay_rule_web_view.loadUrl("javascript:__onAppMessage({type:\'uploadImage\',value:\'" + imageKey + "\'})")
        }
    }

    @JavascriptInterface
    fun requestImage(name: String, phone: String) {
        val requestBean = PlatformRequestBean()
        requestBean.setSerial_number(serialNumber)
        requestBean.setBack_number(backNumber!!)
        requestBean.set_fair(isFair!!)
        requestBean.setConsignee_name(name)
        requestBean.setConsignee_phone(phone)
        webPagePresenter.requestImage(requestBean)
    }

    @JavascriptInterface
    fun requestImage(jsonString: String) {
        val printImageBean = Gson().fromJson(jsonString, PrintImageBean::class.java)
        val requestBean = PlatformRequestBean()
        requestBean.setSerial_number(printImageBean.getSerialNumber())
        requestBean.setBack_number(backNumber!!)
        requestBean.set_fair(isFair!!)
        requestBean.setConsignee_name(printImageBean.getName())
        requestBean.setConsignee_phone(printImageBean.getPhone())
        requestBean.setPrint_number(printImageBean.getPrintNumber())
        webPagePresenter.requestImage(requestBean)
    }

    @JavascriptInterface
    fun moreOrder() {
        runOnUiThread { ActivityStackUtil.moreOrder() }
    }

    @JavascriptInterface
    fun resetAppRoute() {
        runOnUiThread { ActivityStackUtil.resetAppRoute() }
    }

    @JavascriptInterface
    fun askAliRequest(orderStr: String) {
        // subscribeOn(Schedulers.io()) moves the payV2 call off the bridge thread; the result map
        // is then handled on that io thread.
        Observable.just(orderStr).flatMap { orderInfo ->
            val observable = Observable.just(PayTask(this@ComposingWebPageActivity).payV2(orderInfo, true))
            observable
        }.subscribeOn(Schedulers.io())
                .subscribe(object : Observer<Map<String, String>> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(result: Map<String, String>) {
                        //支付反馈

                        val payResultStatus = result["resultStatus"]
                        // Only the exact status "9000" counts as success; any other value,
                        // including a missing key, sends false to the page.
                        val successPay = ("9000" == payResultStatus)
                        if (successPay) {
                            onAliResult(true)
                        } else if (!successPay) {
                            onAliResult(false)
                        }
                    }

                    override fun onError(e: Throwable) {

                        // On error the user only sees a toast, and no payResult message reaches
                        // the page.
                        onPayError("支付宝支付回调异常~~")
                    }

                    override fun onComplete() {

                    }
                })
    }

    @JavascriptInterface
    fun askWechatRequest(noncestr: String, partnerid: String,
                         prepayid: String, timestamp: String, sign: String) {
        val isPayInstalled = AppMarketHelper.isAppInstalled(this@ComposingWebPageActivity, 1)
        if (!isPayInstalled) {
            ToastUtil.showFrame("未安装微信")
        }

        // The payment result does not come back through this call; it comes in later as the
        // "wechat_payment_action" broadcast handled by WechatPayReceiver.
        val wechatAppApi = WXAPIFactory.createWXAPI(this@ComposingWebPageActivity, "YOUR_WECHAT_APP_ID")
        wechatAppApi.registerApp("YOUR_WECHAT_APP_ID")
        val request = PayReq()
        request.appId = "YOUR_WECHAT_APP_ID"
        request.nonceStr = noncestr
        request.packageValue = "Sign=WXPay"
        request.partnerId = partnerid // 微信支付分配的商户号
        request.prepayId = prepayid // 微信返回的支付交易会话ID
        request.timeStamp = timestamp // 时间戳
        request.sign = sign
        // 请求支付
        wechatAppApi.sendReq(request)
    }

    fun onAliResult(result: Boolean) {
        // Both Alipay and WeChat outcomes end here; for true the page receives
        // __onAppMessage({type:'payResult',value:true}), and the WebView call is posted to the
        // main thread.
        val script = "javascript:__onAppMessage({type:'payResult',value:" + result + "})"
        runOnUiThread { pay_rule_web_view.loadUrl(script) }
    }

    private val webViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)

            // After every finished load, including in-page navigations, the title view shows the
            // page's current title.
            pay_rule_title.text = view.title

        }

        // For http(s) links, returning false lets the WebView load the link itself. If the page is
        // on a.example, a link to a.example/x stays here, while a link to b.example opens in the
        // browser and returns true.
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (URLUtil.isNetworkUrl(url)) {
                // Only the page's own site stays in this view, which carries the bridge; other sites open in the browser.
                if (Uri.parse(url).host == view.url?.let { Uri.parse(it).host }) {
                    return false
                }
                BrowserHelper.openUrl(url, this@ComposingWebPageActivity)
                return true
            }

            // A tel: link opens the dialer only when some app can handle it, and otherwise nothing
            // happens; every other scheme is handed back to loadUrl.
            if (url.startsWith("tel:")) {
                val phoneIntent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                if (phoneIntent.resolveActivity(packageManager) != null) {
                    startActivity(phoneIntent)
                }
            } else {
                view.loadUrl(url)
            }
            return true
        }
    }

    private val webChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            ToastUtil.showError("progress: $newProgress")
            // At 100 the bar is hidden, and nothing in this class makes it visible again for later
            // loads.
            if (newProgress == 100) {
                webView_progress.visibility = View.GONE
            } else {
                webView_progress.progress = newProgress
            }


        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // unSubscribe is called on the presenter, and the receiver is unregistered and nulled so
        // no payment broadcast reaches a destroyed activity.
        webPagePresenter.unSubscribe()
        if (wechatPayReceiver != null) {
            LocalBroadcastManager.getInstance(this@ComposingWebPageActivity).unregisterReceiver(wechatPayReceiver!!)
            wechatPayReceiver = null
        }
    }

    override fun onBackPressed() {
        // Back steps through the page's history first and leaves the activity only when there is
        // none.
        if (pay_rule_web_view.canGoBack()) {
            pay_rule_web_view.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home button acts only while a toolbar exists, going back in web history or
        // finishing; the method returns false in every case.
        if (item!!.itemId == android.R.id.home) {
            if (super.getToolbar() != null) {
                if (pay_rule_web_view.canGoBack())
                    pay_rule_web_view.goBack()
                else
                    this.finish()
            }

        }
        return false
    }

    private fun onPayError(errorMsg: String) {
        ToastUtil.showException(errorMsg)
    }

    private inner class WechatPayReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            ToastUtil.showError("onReceive")
            // A missing "code" extra reads as 100. Only ERR_OK and ERR_USER_CANCEL send a
            // payResult to the page, and any other code is ignored.
            val wechatCallbackCode = intent.getIntExtra("code", 100)
            when (wechatCallbackCode) {
            /**
             * 成功
             */
                BaseResp.ErrCode.ERR_OK -> onAliResult(true)
            /**
             * 用户取消
             */
                BaseResp.ErrCode.ERR_USER_CANCEL -> onAliResult(false)
            }
        }

    }
}
