/*
 * Hosts a web page in a WebView and exposes this activity to its script as the "android" bridge,
 * so the page can start WeChat payment, login and image sharing, save a poster, or close the
 * screen. Payment and login results come back asynchronously as local broadcasts, which the two
 * inner receivers turn into javascript: calls on the page's androidCallBack object. The receivers
 * are registered in initUI before the page loads and unregistered in onDestroy. Navigation from
 * the page is filtered in the WebViewClient, and the back and up actions walk the page history
 * before leaving the activity.
 */
package com.cymezo.institute.view.activity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.MenuItem
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.cymezo.institute.IDApplication
import com.cymezo.institute.R
import com.cymezo.institute.http.HttpFactory
import com.cymezo.institute.util.AppMarketHelper
import com.cymezo.institute.util.BrowserHelper
import com.cymezo.institute.util.FileUtil
import com.cymezo.institute.util.PermissionHelper
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.view.base.BaseActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_webpage.*

class PhaseHallActivity : BaseActivity() {

    // Nullable so that onDestroy unregisters only what initUI actually registered; both receivers
    // are nulled after unregistering.
    private var wechatPayReceiver: PhaseHallActivity.WechatPayReceiver? = null
    private var weChatLoginReceiver: PhaseHallActivity.WechatLoginReceiver? = null


    // This layout supplies the synthetic views used below: pay_rule_web_view, pay_rule_title,
    // webView_progress and toolbar.
    override fun getView(): Int = R.layout.activity_webpage

    // Registering the receivers before initWebView means a payment or login result can reach the
    // page whenever it arrives. LocalBroadcastManager only delivers broadcasts sent inside this
    // app's process.
    override fun initUI() {
        wechatPayReceiver = WechatPayReceiver()
        LocalBroadcastManager.getInstance(this@PhaseHallActivity).registerReceiver(wechatPayReceiver!!, IntentFilter("wechat_payment_action"))

        weChatLoginReceiver = WechatLoginReceiver()
        // The action string is "1", produced by 1.toString(), so the sender must broadcast with
        // exactly that action.
        LocalBroadcastManager.getInstance(this@PhaseHallActivity).registerReceiver(weChatLoginReceiver!!, IntentFilter(1.toString()))
        initWebView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        with(pay_rule_web_view.settings) {
            javaScriptEnabled = true
            useWideViewPort = true// 将图片调整到适合webView的大小
            loadWithOverviewMode = true// 缩放至屏幕的大小
            domStorageEnabled = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 5.0以上开启混合模式加载
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
        }
        pay_rule_web_view.webViewClient = webViewClient
        pay_rule_web_view.webChromeClient = webChromeClient
        // Only methods marked @JavascriptInterface are callable from the page. They run on a
        // WebView background thread, which is why UI work in them is posted with runOnUiThread.
        pay_rule_web_view.addJavascriptInterface(this, "android")

        // Only the appid query parameter is added, so the loaded address is the base URL with
        // ?appid=... appended.
        val builder: Uri.Builder = Uri.parse("https://app.example/").buildUpon()
        builder.appendQueryParameter("appid", "YOUR_APP_ID")
        ToastUtil.i("url:${builder.build()}")
        pay_rule_web_view.loadUrl(builder.build().toString())
    }

    private val webViewClient = object : WebViewClient() {

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            pay_rule_title.text = view.title
        }


        // Returning false lets the WebView load the URL itself, and true means it was handled
        // here. For example, a link from a page on host a to another page on host a stays in the
        // view, while a link to host b opens in the external browser.
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (URLUtil.isNetworkUrl(url)) {
                // Only the page's own site stays in this view, which carries the bridge; other sites open in the browser.
                if (Uri.parse(url).host == view.url?.let { Uri.parse(it).host }) {
                    return false
                }
                BrowserHelper.openUrl(url, this@PhaseHallActivity)
                return true
            }
            if (url.startsWith("tel:")) {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                // Without a resolvable dialer, the tel: link is silently dropped instead of
                // throwing ActivityNotFoundException.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                }
            } else {
                // URLs that are neither network nor tel: links are loaded into this same view.
                view.loadUrl(url)
            }

            return true
        }
    }

    private val webChromeClient = object : WebChromeClient() {

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            ToastUtil.i("progress: $newProgress")
            // At 100 the bar is hidden. Nothing in this class makes it visible again for later
            // page loads.
            if (newProgress == 100) {
                webView_progress.visibility = View.GONE//加载完网页进度条消失
            } else {
                webView_progress.progress = newProgress//设置进度值
            }
        }

    }

    //----------------------与JS交互时用到的方法------------------------------------------------

    /**
     * 微信支付，直接传递服务器返回的字段，
     * @param noncestr  随机字符串
     * @param partnerid  微信支付的商户号
     * @param prepayid   预支付流水id
     * @param timestamp  时间戳
     * @param sign  服务器返回的签名字段
     */
    @JavascriptInterface
    fun askWechatRequest(noncestr: String, partnerid: String, prepayid: String, timestamp: String, sign: String, appid: String, packageValue: String) {

        // The payment fields come from the page, and the outcome arrives later through
        // WechatPayReceiver on the "wechat_payment_action" broadcast, not as a return value.
        val api = WXAPIFactory.createWXAPI(this@PhaseHallActivity, "YOUR_WECHAT_APP_ID")
        api.registerApp("YOUR_WECHAT_APP_ID") // 将app注册到微信
        val req = PayReq()
        req.appId = "YOUR_WECHAT_APP_ID"
        req.nonceStr = noncestr
        req.packageValue = "Sign=WXPay"
        req.partnerId = partnerid
        req.prepayId = prepayid
        req.timeStamp = timestamp
        req.sign = sign
        //调起微信支付客户端
        api.sendReq(req)

    }


    @JavascriptInterface
    fun backNative() {
        // Lets the page close this screen directly, bypassing its own history.
        finish()
    }

    //调用微信登录
    @JavascriptInterface
    fun loginWx() {

        ToastUtil.i("微信登录")

        // The login outcome is delivered later to WechatLoginReceiver, which passes the code or a
        // failure marker back to the page.
        val api = WXAPIFactory.createWXAPI(this@PhaseHallActivity, "YOUR_WECHAT_APP_ID")


        val loginReq = SendAuth.Req()
        loginReq.scope = "snsapi_userinfo"
        loginReq.state = "专业证件照"

        api.sendReq(loginReq)
    }


    /**
     * 分享到微信，
     * @param url 要分享的图片的URL
     * @param index 分享到那里  0 对话 1 朋友圈
     */
    @JavascriptInterface
    fun shareToWx(index: Int, url: String, content: String) {
        ToastUtil.i("微信分享")
        // Without WeChat installed, the share stops here and no image is downloaded.
        if (!AppMarketHelper.isInstalled(this@PhaseHallActivity, 1)) {
            ToastUtil.w("请先安装微信！")
            return
        }
        // Glide loads the image asynchronously, so everything below runs only once the bitmap is
        // ready. If the load fails, no share request is sent.
        Glide.with(this@PhaseHallActivity)
                .asBitmap()
                .load(url)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        val msg = WXMediaMessage(WXImageObject(resource))
                        // The thumbnail is scaled to 100x100 and compressed by FileUtil so it
                        // stays small, while the full bitmap travels in the WXImageObject.
                        val thumb = Bitmap.createScaledBitmap(resource, 100, 100, true)
                        msg.thumbData = FileUtil.compressBitmap(thumb, 1, 100)
                        val req = SendMessageToWX.Req()
                        req.transaction = "img"
                        req.message = msg
                        // An index other than 0 or 1 leaves scene at the request's default value.
                        when (index) {
                            0 -> {
                                req.scene = SendMessageToWX.Req.WXSceneSession
                            }
                            1 -> {
                                req.scene = SendMessageToWX.Req.WXSceneTimeline
                            }
                        }

                        // The share text is not part of the WeChat message. Instead it goes to the
                        // clipboard, with a vibration and a toast to signal that.
                        val myClipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

                        val myClip: ClipData = ClipData.newPlainText("分享内容", content)
                        myClipboard.setPrimaryClip(myClip)
                        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                        // VibrationEffect exists only from API 26; older devices use the
                        // deprecated millisecond overload for the same 500 ms pulse.
                        if (Build.VERSION.SDK_INT >= 26) {
                            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                        } else {
                            vibrator.vibrate(500)
                        }
                        ToastUtil.success("分享文案已经复制到粘贴板~")
                        dismissDialog()

                        // The request is sent through the application-wide weChatApi, not a
                        // locally created instance.
                        IDApplication.weChatApi.sendReq(req)
                    }
                })
    }

    /**
     * 保存照片到本地
     * @param url  地址
     */
    @JavascriptInterface
    fun savePoster(url: String) {
        ToastUtil.i("url#;$url")

        // Request code 0 is passed to PermissionHelper. On grant the poster is downloaded, and on
        // denial the user is sent to the app's system settings.
        permissionHelper!!.requestPermission(0, object : PermissionHelper.PermissionGrantedCallback {

            override fun onGranted() {
                ToastUtil.i("有文件权限~ ")
                doSave(url)
            }
        }, object : PermissionHelper.PermissionDeniedCallback {

            override fun onDenied() {
                ToastUtil.error("没有文件储存权限, \n请到系统设置检查应用储存权限！ ")
                FileUtil.openSettings(this@PhaseHallActivity)
            }
        })

    }

    private fun doSave(url: String) {
        // Written in onNext and read in onComplete, both delivered on the main thread because of
        // observeOn.
        var isDownloaded = false
        Observable.just(url)
                .map {
                    // The blocking execute() is acceptable here because
                    // subscribeOn(Schedulers.io()) runs this map off the main thread.
                    val execute = HttpFactory.providerOSS.downloadIdPhoto(it).execute()
                    // The file name is the current time in milliseconds plus .jpg, and
                    // FileUtil.saveFile's Boolean result becomes the stream's single item.
                    FileUtil.saveFile(execute.body(), "${System.currentTimeMillis()}.jpg", this@PhaseHallActivity)
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Boolean> {


            override fun onSubscribe(d: Disposable) {
                runOnUiThread {
                    ToastUtil.loading("正在下载海报...")
                }
            }

            override fun onNext(t: Boolean) {
                isDownloaded = t
            }

            // An exception from the download or the save ends the stream here, so onComplete does
            // not run and only the failure toast appears.
            override fun onError(e: Throwable) {

                runOnUiThread {
                    ToastUtil.fail("下载失败,请重试！")
                }

            }

            override fun onComplete() {
                runOnUiThread {
                    // The two branches cover both values, so exactly one result toast is shown
                    // after a download that did not throw.
                    when {
                        isDownloaded -> ToastUtil.success("海报下载完成！")
                        !isDownloaded -> ToastUtil.error("海报保存失败! 请稍候重试！")
                    }


                }
            }
        })
    }


    private inner class WechatPayReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            ToastUtil.i("onReceive:WechatPayReceiver")
            // When the "code" extra is missing, the default of 100 matches neither branch, so the
            // page is not called. The same holds for any code other than 0 (success) or -2
            // (failure).
            when (intent.getIntExtra("code", 100)) {
                0 -> {
                    wxPayCallBack(true)
                }
                -2 -> {
                    wxPayCallBack(false)
                }
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops broadcasts from reaching a destroyed activity's web view, and
        // nulling the field prevents a second unregister.
        if (null != wechatPayReceiver) {
            LocalBroadcastManager.getInstance(this@PhaseHallActivity).unregisterReceiver(wechatPayReceiver!!)

            wechatPayReceiver = null
        }
        if (null != weChatLoginReceiver) {
            LocalBroadcastManager.getInstance(this@PhaseHallActivity).unregisterReceiver(weChatLoginReceiver!!)

            weChatLoginReceiver = null
        }

    }


    private inner class WechatLoginReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            ToastUtil.i("onReceive:WechatLoginReceiver")
            val code = intent.getStringExtra("code")
            // A missing errCode defaults to 0, which equals ERR_OK, so such a broadcast is treated
            // as a successful login.
            val errCode = intent.getIntExtra("errCode", 0)
            runOnUiThread {
                when (errCode == BaseResp.ErrCode.ERR_OK) {

                    true -> {
                        // The code is inserted between single quotes in the script. On failure the
                        // same page function receives the literal 'loginFail', so the page tells
                        // the two cases apart by value.
                        pay_rule_web_view.loadUrl("javascript:androidCallBack.loginSuccessCallBack('$code')")
                    }
                    false -> {
                        pay_rule_web_view.loadUrl("javascript:androidCallBack.loginSuccessCallBack('loginFail')")
                    }
                }
                ToastUtil.i("code :$code")
            }
        }
    }


    override fun onBackPressed() {

        // Back steps through the web history first and leaves the activity only when no history
        // remains.
        if (pay_rule_web_view.canGoBack()) {
            pay_rule_web_view.goBack()
        } else {
            super.onBackPressed()
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up button behaves like back but calls finish directly. The method returns false
        // whether or not it handled the item.
        if (item!!.itemId == android.R.id.home && null != toolbar) {
            if (pay_rule_web_view.canGoBack()) {
                pay_rule_web_view.goBack()
            } else {
                finish()
            }
        }
        return false
    }

    private fun showDialog() {
        // Dismissing first keeps at most one base progress bar showing.
        dismissBaseProgressBar()
        super.showBaseProgressBar()
    }

    private fun dismissDialog() {
        super.dismissBaseProgressBar()
    }

    /**
     * 把支付结果通过js方法回调。
     */
    fun wxPayCallBack(isSuccess: Boolean) {
        runOnUiThread {

            // isSuccess is interpolated as a JavaScript boolean literal; for example, true yields
            // androidCallBack.wxPayCallBack({type:'payResult',value:true}).
            pay_rule_web_view.loadUrl("javascript:androidCallBack.wxPayCallBack({type:'payResult',value:$isSuccess})")
        }
    }


}
