/*
 * Presenter for a payment screen that reads order details from the launching intent, lowers the
 * fee through share, comment and promotion-code discounts, and sends the order down one of several
 * payment routes. Each route ends in savePhoto, either directly or through confirmOrder. savePhoto
 * downloads the order's image or images and then opens ExtractPicActivity. Fee, promotionCode,
 * shareStatus, commentStatus, marketType and the two selection flags are shared state that the
 * view callbacks change before payment reads them. Network subscriptions go into
 * compositeDisposable, which unSubscribe clears. When payment finds a changed discount code, it
 * only validates that code and returns, so paying needs a second call.
 */
package com.cymezo.IDPhotoVerify.main

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import android.text.TextUtils
import android.view.View
import com.alibaba.fastjson.JSON
import com.alipay.sdk.app.PayTask
import com.cymezo.IDPhotoVerify.R
import com.cymezo.IDPhotoVerify.config.Config as Config2
import com.cymezo.IDPhotoVerify.http.HttpFactory
import com.cymezo.IDPhotoVerify.http.cacheExecutor
import com.cymezo.IDPhotoVerify.http.schedule2
import com.cymezo.IDPhotoVerify.model.CountClick
import com.cymezo.IDPhotoVerify.model.bean.CommentBean
import com.cymezo.IDPhotoVerify.model.bean.ConfirmBean1
import com.cymezo.IDPhotoVerify.model.bean.GenerateExtractCodeBean
import com.cymezo.IDPhotoVerify.model.bean.PayBean
import com.cymezo.IDPhotoVerify.model.bean.PromotionBean
import com.cymezo.IDPhotoVerify.model.bean.WxPayBean
import com.cymezo.IDPhotoVerify.util.BrowserQuery
import com.cymezo.IDPhotoVerify.util.ChannelUtil
import com.cymezo.IDPhotoVerify.util.ImageSaver
import com.cymezo.IDPhotoVerify.util.LogUtil
import com.cymezo.IDPhotoVerify.util.SpTool
import com.cymezo.idPhotoVerify.main.PaymentActivity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import okhttp3.MediaType.Companion.toMediaType
import java.util.HashMap
import java.util.concurrent.TimeUnit

class PaymentPage(val view: PaymentContract.PaymentView):
        PaymentContract.PaymentPresenter{
    
    /**
     * Holds the time of the last payment press that got past the debounce in payment; presses
     * within 2000 ms of it are ignored.
     */
    private var lastClickTime: Long = 0
    private var lastShareTime: Long = 0
    /**
     * Becomes 1 once a share discount applies to this order, and is sent as is_share by
     * buildPayParams.
     */
    private var shareStatus = 0
    private var commentStatus = 0
    /**
     * Set by commentMarket's callback: 2 from onQQMarket, 1 from on360Market, 0 when nothing is
     * pending.
     */
    private var marketType = 0
    private val activity = view as FragmentActivity
    /**
     * When true, payment takes the aliPay route, which requests an extract code without a payment
     * SDK. setNoNeedToPay and useDiscountCode set it.
     */
    private var aliSelected = false
    /**
     * Counts WeChat prepay requests for the lifetime of this presenter, so the limit of six is
     * shared by all payment attempts made here.
     */
    private var retryCount = 0
    private val compositeDisposable = CompositeDisposable()
    /**
     * Stays empty until useDiscountCode accepts a code; every route sends it as promotion_code.
     */
    private var promotionCode = ""
    private var isOn = true
    /**
     * Set to true by selectWechat and false by selectAli; payment uses it to choose between the
     * two request variants of each branch.
     */
    private var noNeedToPay = true

    private var spTool = SpTool(activity)
    private var fromWhere = activity.intent.getStringExtra("from")
    /**
     * Falls back to 3.0 when the intent has no fee. Every discount below subtracts 1 from it and
     * clamps the result at 0.
     */
    private var fee = activity.intent.getFloatExtra("fee", 3.0f)
    /**
     * Defaults to 1, and only a different value is forwarded as the check parameter.
     */
    private var isChecked = activity.intent.getIntExtra("isChecked", 1)
    private var orderId = activity.intent.getStringExtra("order_id")
    private var serialNumber = activity.intent.getStringExtra("serial_number")
    private var specId = activity.intent.getStringExtra("spec_id")
    private var backNumber = activity.intent.getIntExtra("back_number", 0)
    private var isPrint = activity.intent.getIntExtra("is_print", 0)
    private var specName = activity.intent.getStringExtra("spec_name")
    private var orderIdPrint = activity.intent.getStringExtra("order_id_print")
    private var composingUrl = activity.intent.getStringExtra("composingUrl")
    private var url: String? = activity.intent.getStringExtra("url")

    init {
        isOn = activity.intent.getBooleanExtra("isOn", true)
        // With no order id, the page shows a toast and asks the activity to finish. The rest of
        // init still runs during this call.
        if (TextUtils.isEmpty(orderId)){
            LogUtil.ToastUtil.showToast("订单获取失败，请稍后再试")
            activity.finish()
        }
        view.showSerialNumber(serialNumber!!)
        view.showFee(fee)
    }

    override fun setNoNeedToPay(flag: Boolean){
        this.aliSelected = flag
    }

    //从应用市场返回后，评论已记录时隐藏评论布局并减免金额
    override fun dealWithQQMarket(){
        // A pending type 1 is cleared here, so dealWithCommentLayout must run before this for the
        // 1 case to record its comment.
        if (marketType == 1) {
            marketType = 0
        }
        val commented = spTool.previewBoolean
        // The discount applies only while the comment layout is still visible, so the layout being
        // hidden keeps a second return from subtracting again.
        if (marketType == 2 && commented && view.commentLayoutVisibility() != View.GONE) {
            view.hideCommentLayout()
            // Example: a fee of 0.5 becomes -0.5 and is then clamped to 0.
            fee -= 1.0f
            if (fee < 0) {
                fee = 0.0f
            }
            view.updateFee(2, fee)
        }
    }

    //应用市场评论成功后处理布局和价钱
    override fun dealWithCommentOrder(){
        // Uses the same guard as dealWithQQMarket without checking marketType, so any recorded
        // comment with a visible layout reduces the fee once.
        if (spTool.previewBoolean && view.commentLayoutVisibility() != View.GONE) {
            view.hideCommentLayout()
            fee -= 1.0f
            if (fee < 0) {
                fee = 0.0f
            }
            view.updateFee(2, fee)
        }
    }

    override fun dealWithCommentLayout(){
        if (marketType == 1) {
            commentStatus = 1
            // Stores the comment flag through putBoolean(true), which previewBoolean reads back in
            // the checks above and in noPayment.
            spTool.putBoolean(true)
        }
    }

    override fun dealWithOtherMarket(){
        if (marketType == 2) {
            commentStatus = 1
            spTool.putBoolean(true)
        }
    }

    override fun ifFromOtherPage(){
        if (!TextUtils.isEmpty(fromWhere) && fromWhere == "local"){
            view.showLocalLayout()
        }
    }

    override fun selectWechat(){
        noNeedToPay = true
        view.showWechatSelected()
    }

    override fun selectAli(){
        noNeedToPay = false
        view.showAliSelected()
    }

    /**
     * Applies the locally stored switch first so the layout appears at once, then asks the server
     * through refreshControlStatus. After that, it restores discounts already earned.
     */
    override fun noPayment(){
        val switchValue = spTool.switchFlag
        if (switchValue == 0) {
            view.showShareOnly()
            view.hideCommentLayout()
        } else if (switchValue == 1) {
            view.showShareAndComment()
            view.showCommentLayout()
        }
        refreshControlStatus(switchValue)
        if (spTool.previewBoolean) {  //记录评论是否参与成功
            view.hideCommentLayout()
        }
        // The share flag is stored per order id, while the comment flag is a single value not
        // keyed by order.
        if (spTool.getBoolean(orderId!!)) {  //记录本单是否分享成功
            fee -= 1f
            shareStatus = 1
            if (fee < 0) {   //保证金额不小于0
                fee = 0f
            }
            // The first argument to updateFee is 0 here, 1 after a fresh share and 2 after a
            // comment discount.
            view.updateFee(0, fee)
        }
    }

    /**
     * Compares the server's control_status with the value the caller used. Only when the two
     * differ does it store the new value and redraw the share and comment controls; 1 shows both
     * and 0 shows share only.
     */
    private fun refreshControlStatus(currentStatus: Int){
        compositeDisposable.add(HttpFactory.activeShare(Consumer {
            LogUtil.ToastUtil.log("body: $it")
            val controlStatus = it!!.control_status
            if (currentStatus != controlStatus) {
                spTool.putInteger(controlStatus)
                if (controlStatus == 1) {
                    view.showShareAndComment()
                    if (spTool.previewBoolean) {  //记录评论是否参与成功
                        view.hideCommentLayout()
                    } else {
                        view.showCommentLayout()
                    }
                } else if (controlStatus == 0) {
                    view.hideCommentLayout()
                    view.showShareOnly()
                }
            }
        }, Consumer {
            LogUtil.ToastUtil.log("error message")
        }))
    }

    override fun onPayTypeChosen(wechatpay: String){
        confirmOrder(orderId!!, wechatpay)
    }

    override fun putInstanceFee(newFee: Float){
        this.fee = newFee
    }

    override fun getInstanceFee(): Float = fee

    /**
     * Loading is shown before the debounce check, and the discount-code branch returns before the
     * debounce.
     */
    override fun payment(){
        LogUtil.ToastUtil.log("textChange: ${view.isDiscountCodeChanged()}")
        view.showLoading()
        if (view.isDiscountCodeChanged()) {
            LogUtil.ToastUtil.log("text: ${view.getDiscountCode()}")
            useDiscountCode(view.getDiscountCode())
            return
        }
        if ((System.currentTimeMillis() - lastClickTime) > 2000) {
            lastClickTime = System.currentTimeMillis()
            MobclickAgent.onEvent(activity, CountClick.pay_elephoto.key)
            // Route table: aliSelected goes to aliPay. Otherwise, for the "local" source,
            // noNeedToPay picks wechatPay and its absence picks askForWechatRequestRetry; for any
            // other source it picks aliPayContinue or askForWechatRequest.
            if (aliSelected) {
                aliPay()
            } else {
                if (!TextUtils.isEmpty(fromWhere) && fromWhere == "local") {
                    if (noNeedToPay) {
                        wechatPay()
                    }else{
                        askForWechatRequestRetry()
                    }
                } else {
                    if (noNeedToPay) {
                        aliPayContinue()
                    }else{
                        askForWechatRequest()
                    }
                }
            }
        }
    }

    //免费制作，得到提取码
    private fun aliPay(){
        // Sends order_id, promotion_code, back_number and is_fair as a JSON body. On code "200"
        // the order is recorded locally and savePhoto runs with no SDK payment or confirmation.
        val map = HashMap<String, String>()
        map["order_id"] = orderId!!
        map["promotion_code"] = promotionCode
        map["back_number"] = backNumber.toString()
        map["is_fair"] = if (isOn) "1" else "0"
        val s = JSON.toJSONString(map)
        val requestBody = okhttp3.RequestBody.create("application/json; charset=utf-8".toMediaType(), s)
        compositeDisposable.add(HttpFactory.freeGetExtractCode(requestBody, Consumer { bean ->
            if(bean == null || "" == bean.toString() || "200" != bean.code){
                LogUtil.ToastUtil.showToast("支付状态异常")
                view.hideLoading()
            }else{
                spTool.addLocalOrder(orderId!!)
                savePhoto()
            }
        }, Consumer {
            onPayError()
        }))
    }

    //获取支付宝订单信息后发起支付宝支付
    private fun aliPayContinue(){
        // A "200" response must carry order_string, which is handed to the Alipay SDK.
        compositeDisposable.add(HttpFactory.aliPayComposing(orderId!!, buildPayParams(), Consumer { bean ->
            if (bean == null || "" == bean.toString() || "200" != bean.code){
                view.hideLoading()
                LogUtil.ToastUtil.showToast("获取支付信息失败")
            }else{
                askAliPayRequest(bean.order_string!!)
            }
        }, Consumer {
            onPayError()
        }))
    }

    //获取支付宝订单信息后发起支付宝支付
    private fun wechatPay(){
        // Uses the payment endpoint but finishes the same way as aliPayContinue, passing
        // order_string to askAliPayRequest.
        compositeDisposable.add(HttpFactory.payment(orderId!!, buildPayParams(), Consumer { bean ->
            if (bean == null || "" == bean.toString() || "200" != bean.code){
                view.hideLoading()
                LogUtil.ToastUtil.showToast("获取支付信息失败")
            }else{
                askAliPayRequest(bean.order_string!!)
            }
        }, Consumer {
            onPayError()
        }))
    }

    /**
     * is_share and is_comment are read when the request is built, so discounts earned after this
     * call are not included.
     */
    private fun buildPayParams(): Map<String, String>{
        val map = HashMap<String, String>()
        map["promotion_code"] = promotionCode
        map["back_number"] = backNumber.toString()
        map["is_fair"] = if (isOn) "1" else "0"
        map["is_share"] = shareStatus.toString()
        map["is_comment"] = commentStatus.toString()
        if (isChecked != 1) {
            map["check"] = isChecked.toString()
        }
        return map
    }

    //统一支付宝支付流程
    private fun askAliPayRequest(s: String){
        // The order is recorded locally before the SDK runs, so it is kept even if payment fails
        // or is cancelled.
        spTool.addLocalOrder(orderId!!)
        // PayTask.payV2 blocks until the Alipay flow returns, so it runs inside an Observable
        // scheduled through schedule2 with cacheExecutor.
        val observable = Observable.just(s).flatMap { p: String ->
            Observable.just(PayTask(activity).payV2(p, true))
        }
        observable.schedule2(cacheExecutor).subscribe(object : Observer<Any> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(o: Any) {
                val payResult = o as Map<String, String>
                val resultStatus = payResult["resultStatus"]
                // "9000" is the Alipay SDK's success status; only that status leads to server
                // confirmation with the Alipay pay type.
                if ("9000" == resultStatus) {
                    confirmOrder(orderId!!, PaymentActivity.PAY_TYPE_ALIPAY)
                } else {
                    view.hideLoading()
                    LogUtil.ToastUtil.showToast("支付失败")
                }
            }

            override fun onError(t: Throwable) {
                LogUtil.ToastUtil.showToast("支付失败")
            }

            override fun onComplete() {

            }

        })
    }

    private fun askForWechatRequest(){
        // Incremented before each request. A "504" response triggers another request while the
        // count is below 6, so at most six requests are made in total.
        retryCount++
        compositeDisposable.add(HttpFactory.wechatPay(orderId!!, buildPayParams(), Consumer { bean ->
            if (bean == null || "" == bean.toString()) {
                LogUtil.ToastUtil.showToast("获取支付信息失败")
                view.hideLoading()
            } else {
                if (bean.code.equals("504") && retryCount < 6) {
                    LogUtil.ToastUtil.log("递归啦")
                    askForWechatRequest()
                } else {
                    val orderString = bean.order_string
                    // Any non-504 response is accepted as long as it carries a non-empty prepayid,
                    // so the response code is not checked here.
                    if (orderString == null || TextUtils.isEmpty(orderString.prepayid)) {
                        LogUtil.ToastUtil.showToast("获取支付信息失败,请稍后再试")
                        view.hideLoading()
                    } else {
                        sendWechatPayRequest(orderString)
                    }
                }
            }
        }, Consumer { onPayError() }))
    }

    //获取微信订单信息后发起微信支付
    private fun askForWechatRequestRetry(){
        // Uses the composing endpoint for the first request only; a "504" retry goes through
        // askForWechatRequest and its endpoint.
        retryCount++
        compositeDisposable.add(HttpFactory.wechatPayComposing(orderId!!, buildPayParams(), Consumer { bean ->
            if (bean == null || "" == bean.toString()) {
                LogUtil.ToastUtil.showToast("获取支付信息失败")
                view.hideLoading()
            } else {
                if (bean.code.equals("504") && retryCount < 6) {
                    LogUtil.ToastUtil.log("递归啦")
                    askForWechatRequest()
                } else {
                    val orderString = bean.order_string
                    if (orderString == null || TextUtils.isEmpty(orderString.prepayid)) {
                        LogUtil.ToastUtil.showToast("获取支付信息失败,请稍后再试")
                        view.hideLoading()
                    } else {
                        sendWechatPayRequest(orderString)
                    }
                }
            }
        }, Consumer { onPayError() }))
    }

    /**
     * Registers the app id, then fills a PayReq from the server's prepay fields. "Sign=WXPay" is
     * the fixed package value the WeChat SDK expects. sendReq only launches WeChat, so this method
     * gets no payment result back.
     */
    private fun sendWechatPayRequest(string: WxPayBean.PayString){
        spTool.addLocalOrder(orderId!!)
        val iwxapi = WXAPIFactory.createWXAPI(activity, Config2.WX_APP_ID)
        iwxapi.registerApp(Config2.WX_APP_ID)
        val req = PayReq()
        req.appId = Config2.WX_APP_ID
        req.nonceStr = string.noncestr
        req.packageValue = "Sign=WXPay"
        req.partnerId = string.partnerid
        req.prepayId = string.prepayid
        req.timeStamp = string.timestamp
        req.sign = string.sign
        iwxapi.sendReq(req)
    }

    private fun onPayError(){
        view.hideLoading()
        LogUtil.ToastUtil.showToast("获取支付信息失败")
    }

    /**
     * Waits 2 seconds before asking the server to confirm. A response other than "200" or any
     * error ends in onNoOrderInfo, and success goes on to savePhoto.
     */
    private fun confirmOrder(orderId: String, payType: String){
        val observable = Observable.just<String>(orderId).delay(2, TimeUnit.SECONDS)
        observable.schedule2(cacheExecutor).subscribe(object : Observer<Any> {
            override fun onSubscribe(d: Disposable) {
                // Registering the subscription here lets unSubscribe cancel the delay and the
                // confirmation call.
                compositeDisposable.add(d)
                view.showLoading()
            }

            override fun onNext(o: Any) {
                val s = o as String
                val confirmMap = HashMap<String, String>()
                // Sends the build's UMENG_CHANNEL value with the pay type.
                confirmMap["channel"] = ChannelUtil.getChannel(activity, "UMENG_CHANNEL")
                confirmMap["pay_type"] = payType
                compositeDisposable.add(HttpFactory.paymentConfirm(s, confirmMap, Consumer { bean ->
                    if (bean == null || "200" != bean.code){
                        onNoOrderInfo()
                    }else{
                        savePhoto()
                    }
                }, Consumer { onNoOrderInfo() }))
            }

            override fun onError(t: Throwable) {
                onNoOrderInfo()
            }

            override fun onComplete() {

            }
        })
    }

    private fun onNoOrderInfo(){
        LogUtil.ToastUtil.showToast("未获取有效信息")
        view.hideLoading()
    }

    private fun savePhoto(){
        val photoUrl = url
        // With no image URL, the page goes straight to the next screen.
        if (photoUrl == null) {
            startTargetActivity()
        } else {
            val urls = if (TextUtils.isEmpty(composingUrl)) {
                arrayOf(photoUrl)
            }else{
                arrayOf(photoUrl, composingUrl!!)
            }
            // Each URL is downloaded and saved in turn; startTargetActivity runs only after all of
            // them complete. Any failure shows onNoOrderInfo and stays on this page.
            val observable = Observable.fromArray(*urls).map {
                val execute = HttpFactory.getApiService().downloadFile("http://api.snapshot-service.example/$it").execute()
                // The file name is the text before the first dot plus ".jpg". For example,
                // "a/b.png" becomes "a/b.jpg" and "x.y.png" becomes "x.jpg".
                ImageSaver.saveImage(execute.body(), "${it.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]}.jpg", activity)
            }
            observable.schedule2(cacheExecutor).subscribe(object : Observer<Any> {
                override fun onNext(o: Any) {
                    val path = o as String
                    LogUtil.ToastUtil.log("path: $path")
                }

                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                    view.showProgress("保存证件照中...")
                }

                override fun onError(t: Throwable) {
                    onNoOrderInfo()
                }

                override fun onComplete() {
                    startTargetActivity()
                }
            })
        }
    }

    private fun useDiscountCode(code: String){
        compositeDisposable.add(HttpFactory.checkPromotionCode(code, Consumer {
            view.hideLoading()
            // A rejected or failed code leaves promotionCode and aliSelected unchanged.
            if (it == null || "" == it.toString() || "200" != it.code) { //优惠码不可用
                view.showDiscountCodeError("")
            } else {
                view.showPromotion(it, fee)
                // Compares the fee in hundredths with the code's price. For example, a fee of 3.0
                // gives 300; a price of 300 gives 0, so aliSelected becomes true, while a price of
                // 200 gives 100 and sets it false.
                val i = (fee * 100).toInt() - it.price!!
                aliSelected = i <= 0
                promotionCode = code //仅在校验通过后将有效的promotionCode赋值给当前对象
            }
        }, Consumer {
            view.hideLoading()
            view.showDiscountCodeError("")
        }))
    }

    private fun startTargetActivity(){
        view.hideLoading()
        // Passes the order context on to ExtractPicActivity and finishes this page, so the back
        // button does not return to payment.
        val it = Intent(activity, ExtractPicActivity::class.java)
        it.putExtra("order_id", orderId)
        it.putExtra("spec_id", specId)
        it.putExtra("page", "payment")
        it.putExtra("is_print", isPrint)
        it.putExtra("spec_name", specName)
        it.putExtra("order_id_print", orderIdPrint)
        it.putExtra("serial_number", serialNumber)
        it.putExtra("composingUrl", composingUrl)
        it.putExtra("back_number", backNumber)
        it.putExtra("isOn", isOn)
        activity.startActivity(it)
        activity.finish()
    }

    override fun displayShare(){
        // Presses within 3000 ms of the last accepted share press are ignored. Without WeChat
        // installed, the press still counts toward this window.
        if ((System.currentTimeMillis() - lastShareTime) > 3000) {  //防抖，设置3秒点击间隔
            lastShareTime = System.currentTimeMillis()
            if (!BrowserQuery.AppInstallChecker.isWechatInstalled(activity)) {
                LogUtil.ToastUtil.showToast("请先安装微信！")
                return
            }
            MobclickAgent.onEvent(activity, CountClick.wechat.key)
            val thumb = UMImage(activity, R.mipmap.logo)
            val web = com.umeng.socialize.media.UMWeb("http://www.snapshot-service.example/mobile")
            web.setThumb(thumb)
            web.setDescription("证件照研究院App：20秒一键拍摄合格证件照，全球证件照专业检测平台")
            ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .withText("证件照研究院")
                    .withMedia(web)
                    .setCallback(object : UMShareListener {
                        override fun onStart(shareMedia: SHARE_MEDIA) {
                            LogUtil.ToastUtil.log("start")
                        }

                        override fun onResult(shareMedia: SHARE_MEDIA) {
                            // The discount applies once per order. A later successful share only
                            // shows a toast because the order-keyed flag is already set.
                            if (spTool.getBoolean(orderId!!)) {
                                LogUtil.ToastUtil.showToast("您本单已经参与过分享活动了")
                            } else {       //执行分享成功
                                spTool.putBoolean(orderId!!, true)
                                fee -= 1f
                                if (fee < 0) {   //保证金额不小于0
                                    fee = 0f
                                }
                                spTool.putBoolean(orderId!!, true)
                                shareStatus = 1
                                view.updateFee(1, fee)
                            }
                        }

                        override fun onError(shareMedia: SHARE_MEDIA, throwable: Throwable) {
                            LogUtil.ToastUtil.log("onError")
                        }

                        override fun onCancel(shareMedia: SHARE_MEDIA) {
                            LogUtil.ToastUtil.log("onCancel")
                            LogUtil.ToastUtil.showToast("取消了分享")
                        }
                    }).share()
        }
    }

    override fun commentMarket(){
        // If a comment is already recorded, only a log line is written and the market is not
        // opened.
        if (spTool.previewBoolean) {
            LogUtil.ToastUtil.log("该订单已经评论过，请勿重复评论")
        } else {
            MobclickAgent.onEvent(activity, CountClick.appstor.key)
            BrowserQuery.AppInstallChecker.goToMarket(activity, object : BrowserQuery.MarketCallback {
                // Only marketType is recorded here; the discount is applied later by
                // dealWithQQMarket or dealWithCommentOrder after the user returns.
                override fun onQQMarket() {
                    marketType = 2
                }

                override fun on360Market() {
                    marketType = 1
                }

                override fun onMarketNotFound() {
                    LogUtil.ToastUtil.showToast("未找到应用市场")
                }
            })
        }
    }

    override fun subscribe2() {
    }

    override fun unSubscribe() {
        // clear disposes the tracked subscriptions but keeps the container usable, so later calls
        // can add to it again.
        compositeDisposable.clear()
    }

}
