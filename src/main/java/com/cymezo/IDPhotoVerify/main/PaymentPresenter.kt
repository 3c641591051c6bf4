/*
 * Drives payment of one electronic-photo order from intent extras, with the fee held in cents. A
 * changed promotion code is checked first. The order is then paid free, through Alipay or through
 * WeChat. Requests that set up a payment go into compositeDisposable, which onStop clears.
 * Confirmation and saving after a successful payment go into paidDisposable, which only
 * unSubscribe clears. A confirmed payment goes through confirmOrder, savePhoto, paid and
 * seeDetail, which opens ExtractPicActivity and finishes this page.
 */
package com.cymezo.idPhotoVerify.main

import android.content.Intent
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSON
import com.alipay.sdk.app.PayTask
import com.cymezo.IDPhotoVerify.config.Config
import com.cymezo.IDPhotoVerify.http.HttpFactory
import com.cymezo.IDPhotoVerify.http.cacheExecutor
import com.cymezo.IDPhotoVerify.http.schedule2
import com.cymezo.IDPhotoVerify.main.ExtractPicActivity
import com.cymezo.IDPhotoVerify.model.CountClick
import com.cymezo.IDPhotoVerify.model.bean.WxPayBean
import com.cymezo.IDPhotoVerify.util.ChannelUtil
import com.cymezo.IDPhotoVerify.util.ImageSaver
import com.cymezo.IDPhotoVerify.util.LogUtil
import com.cymezo.IDPhotoVerify.util.SpTool
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

/**
 * Pays the order handed over by the preview ("fee" in yuan, "order_id", "serial_number", "url",
 * "composingUrl", ...) or by "my photos" ("from" = "local"). A promotion code may make it cheaper
 * or free. After the payment is confirmed the photos are saved and ExtractPicActivity opens.
 */
class PaymentPresenter(private val mView: PaymentContract.IView) : PaymentContract.Presenter {

    /**
     * The view must be a FragmentActivity; the cast throws for any other IView.
     */
    private val activity = mView as FragmentActivity
    private val spTool = SpTool(activity)
    private val compositeDisposable = CompositeDisposable()
    /** 支付成功后的确认与保存，不随 onStop 取消 */
    private val paidDisposable = CompositeDisposable()

    /**
     * "local" hides the promotion entry in init and switches both payment methods to their
     * continue endpoints.
     */
    private val fromWhere: String? = activity.intent.getStringExtra("from")
    private val orderId: String? = activity.intent.getStringExtra("order_id")
    private val serialNumber: String? = activity.intent.getStringExtra("serial_number")
    private val specId: String? = activity.intent.getStringExtra("spec_id")
    private val backNumber = activity.intent.getIntExtra("back_number", 0)
    private val isPrint = activity.intent.getIntExtra("is_print", 0)
    /**
     * Defaults to 1; buildPayParams sends it as "check" only when it differs from 1.
     */
    private val isChecked = activity.intent.getIntExtra("isChecked", 1)
    private val specName: String? = activity.intent.getStringExtra("spec_name")
    private val orderIdPrint: String? = activity.intent.getStringExtra("order_id_print")
    private val composingUrl: String? = activity.intent.getStringExtra("composingUrl")
    private val url: String? = activity.intent.getStringExtra("url")
    private val isOn = activity.intent.getBooleanExtra("isOn", true)

    /** 应付金额，单位分 */
    private var fee: Int = (activity.intent.getFloatExtra("fee", 3.0f) * 100).roundToInt()
    private var aliSelected = true
    /**
     * Set only by checkPromotion, when the code covers the whole fee; pay() then skips both
     * payment apps.
     */
    private var free = false
    /**
     * Empty until a code passes checkPromotion; every payment request sends it.
     */
    private var promotionCode = ""
    /**
     * Counts WeChat order requests over the presenter's whole life and is never reset, so 504
     * retries stop once six requests have been made in total.
     */
    private var retryCount = 0
    private var lastClickTime = 0L

    init {
        if (TextUtils.isEmpty(orderId)) {
            LogUtil.showToast("订单获取失败，请稍后再试")
            activity.finish()
        }
        mView.showSerialNumber(serialNumber ?: "")
        // fee is in cents, so the default 3.0 yuan becomes 300. roundToInt keeps a float such as
        // 12.9f from truncating to 1289 instead of 1290.
        mView.showPrice(fee)
        if ("local" == fromWhere) {
            mView.hideIfFromContinuePage()
        }
    }

    /**
     * Replaces the fee in cents and redraws it, for example with a value getFee returned earlier.
     */
    override fun restoreFee(fee: Int) {
        this.fee = fee
        mView.showPrice(fee)
    }

    /**
     * Returns the fee in cents as held; checkPromotion never lowers it, so a discount only reaches
     * the screen through displayContinueToPay.
     */
    override fun getFee(): Int = fee

    override fun selectAliPay() {
        aliSelected = true
        mView.displayAliPay()
    }

    override fun selectWechat() {
        aliSelected = false
        mView.displayWechat()
    }

    /**
     * A changed promotion code uses up the tap: it is checked and the user must tap again to pay.
     * Taps within 2000 ms of the last accepted one are dropped, so taps at 0 ms and 1500 ms start
     * one payment.
     */
    override fun pay() {
        // 优惠码有改动时先校验优惠码
        if (mView.textIsChange()) {
            checkPromotion(mView.getDiscountText())
            return
        }
        // 两秒内的重复点击不处理
        if (System.currentTimeMillis() - lastClickTime <= 2000) {
            return
        }
        lastClickTime = System.currentTimeMillis()
        MobclickAgent.onEvent(activity, CountClick.pay_elephoto.key)
        mView.showProgressDialog()
        // free wins over the chosen method, so a code that covers the fee never opens Alipay or
        // WeChat.
        when {
            free -> freeGetExtractCode()
            aliSelected -> requestAliPay()
            else -> requestWechatPay()
        }
    }

    /**
     * is_share and is_comment are always "0"; is_fair follows isOn.
     */
    private fun buildPayParams(): Map<String, String> {
        val map = HashMap<String, String>()
        map["promotion_code"] = promotionCode
        map["back_number"] = backNumber.toString()
        map["is_fair"] = if (isOn) "1" else "0"
        map["is_share"] = "0"
        map["is_comment"] = "0"
        if (isChecked != 1) {
            map["check"] = isChecked.toString()
        }
        return map
    }

    private fun checkPromotion(code: String) {
        mView.showProgressDialog()
        compositeDisposable.add(HttpFactory.checkPromotionCode(code, Consumer { bean ->
            mView.dismissProgressDialog()
            // No bean, a code other than "200" or a missing price all give the same toast and
            // leave promotionCode and free unchanged.
            if (bean == null || "200" != bean.code || bean.price == null) {
                LogUtil.showToast("优惠码无效")
            } else {
                promotionCode = code
                // In cents, fee 300 and price 100 leave 200 to pay; a price of 300 or more gives 0
                // or less, so free becomes true.
                val actual = fee - bean.price!!
                free = actual <= 0
                mView.displayContinueToPay(actual, bean.price!!)
            }
        }, Consumer {
            mView.dismissProgressDialog()
            LogUtil.showToast("优惠码无效")
        }))
    }

    /** 优惠后免费：直接获取提取码 */
    private fun freeGetExtractCode() {
        // Success records the order locally and goes straight to savePhoto, with no confirmation
        // step.
        val map = HashMap<String, String>()
        map["order_id"] = orderId!!
        map["promotion_code"] = promotionCode
        map["back_number"] = backNumber.toString()
        map["is_fair"] = if (isOn) "1" else "0"
        val body = RequestBody.create(Config.JSONTYPE.toMediaType(), JSON.toJSONString(map))
        compositeDisposable.add(HttpFactory.freeGetExtractCode(body, Consumer { bean ->
            if (bean == null || "200" != bean.code) {
                onPayError("支付状态异常")
            } else {
                spTool.addLocalOrder(orderId)
                savePhoto()
            }
        }, Consumer { onPayError("获取支付信息失败") }))
    }

    private fun requestAliPay() {
        // 我的电子照里继续支付的订单走 paymentContinue，预览页来的订单走 payment
        val next = Consumer<com.cymezo.IDPhotoVerify.model.bean.PayBean?> { bean ->
            if (bean == null || "200" != bean.code || bean.order_string == null) {
                onPayError("获取支付信息失败")
            } else {
                aliPay(bean.order_string!!)
            }
        }
        val error = Consumer<Throwable?> { onPayError("获取支付信息失败") }
        // Both endpoints take the same params and callbacks; the reply must carry code "200" and
        // an order_string before Alipay opens.
        compositeDisposable.add(if ("local" == fromWhere) HttpFactory.paymentContinue(orderId!!, buildPayParams(), next, error)
                else HttpFactory.payment(orderId!!, buildPayParams(), next, error))
    }

    private fun aliPay(orderString: String) {
        // The order is recorded on this phone before the Alipay page opens, whatever the outcome.
        spTool.addLocalOrder(orderId!!)
        // 支付宝页面打开时本页会停止，所以这次订阅不随 onStop 取消
        Observable.just(orderString)
                .map { PayTask(activity).payV2(it, true) }
                .schedule2(cacheExecutor)
                .subscribe({ result ->
                    if ("9000" == result["resultStatus"]) {
                        // Only a resultStatus of "9000" leads to server confirmation; any other
                        // status or an exception just shows a toast.
                        confirmOrder(PaymentActivity.PAY_TYPE_ALIPAY)
                    } else {
                        onPayError("支付失败")
                    }
                }, { onPayError("支付失败") })
    }

    private fun requestWechatPay() {
        // Incremented before each request, retries included: the first call makes it 1, and a 504
        // reply retries only while it is under 6.
        retryCount++
        val next = Consumer<WxPayBean?> { bean ->
            if (bean == null) {
                onPayError("获取支付信息失败")
            } else if (bean.code.orEmpty().contains("504") && retryCount < 6) {
                // 微信下单超时，重试
                requestWechatPay()
            } else {
                // Without a prepay id no request is sent to WeChat.
                val payString = bean.order_string
                if (payString == null || TextUtils.isEmpty(payString.prepayid)) {
                    onPayError("获取支付信息失败,请稍后再试")
                } else {
                    sendWechatPay(payString)
                }
            }
        }
        val error = Consumer<Throwable?> { onPayError("获取支付信息失败") }
        compositeDisposable.add(if ("local" == fromWhere) HttpFactory.wechatPayContinue(orderId!!, buildPayParams(), next, error)
                else HttpFactory.wechatPay(orderId!!, buildPayParams(), next, error))
    }

    private fun sendWechatPay(payString: WxPayBean.PayString) {
        // As with Alipay, the order is recorded locally before WeChat opens.
        spTool.addLocalOrder(orderId!!)
        val api = WXAPIFactory.createWXAPI(activity, Config.WX_APP_ID)
        api.registerApp(Config.WX_APP_ID)
        val req = PayReq()
        req.appId = Config.WX_APP_ID
        req.nonceStr = payString.noncestr
        // packageValue is fixed; every other field comes from the server reply.
        req.packageValue = "Sign=WXPay"
        req.partnerId = payString.partnerid
        req.prepayId = payString.prepayid
        req.timeStamp = payString.timestamp
        req.sign = payString.sign
        // 结果由 WXPayEntryActivity 以广播送回 PaymentActivity
        if (!api.sendReq(req)) {
            // A false return from sendReq is shown as WeChat not being installed.
            onPayError("请先安装微信！")
        }
    }

    /**
     * Called from outside once WeChat reports success; the Alipay path reaches confirmOrder on its
     * own.
     */
    override fun onWechatPaySuccess() {
        confirmOrder(PaymentActivity.PAY_TYPE_WECHAT)
    }

    /** 支付成功两秒后向服务器确认订单，确认后保存照片 */
    private fun confirmOrder(payType: String) {
        // The 2-second delay runs before the confirm request. Both live in paidDisposable, so
        // onStop does not cancel them.
        mView.showProgressDialog()
        paidDisposable.add(Observable.just(orderId!!)
                .delay(2, TimeUnit.SECONDS)
                .schedule2(cacheExecutor)
                .subscribe({ id ->
                    val params = HashMap<String, String>()
                    // channel is read through ChannelUtil under UMENG_CHANNEL; pay_type tells
                    // Alipay from WeChat.
                    params["channel"] = ChannelUtil.getChannel(activity, "UMENG_CHANNEL")
                    params["pay_type"] = payType
                    paidDisposable.add(HttpFactory.paymentConfirm(id, params, Consumer { bean ->
                        if (bean == null || "200" != bean.code) {
                            onPayError("未获取有效信息")
                        } else {
                            // Recorded again on confirmation.
                            spTool.addLocalOrder(id)
                            savePhoto()
                        }
                    }, Consumer { onPayError("未获取有效信息") }))
                }, { onPayError("未获取有效信息") }))
    }

    /** 把电子照（和冲印排版图）保存到相册目录 */
    private fun savePhoto() {
        // Without a photo url nothing is downloaded and the page moves on at once.
        val photoUrl = url
        if (photoUrl == null) {
            paid()
            return
        }
        // One or two downloads: the electronic photo, then the print sheet when composingUrl is
        // non-empty.
        val urls = if (TextUtils.isEmpty(composingUrl)) listOf(photoUrl) else listOf(photoUrl, composingUrl!!)
        mView.setProgressDialogText("保存证件照中...")
        paidDisposable.add(Observable.fromIterable(urls)
                .map { photo: String ->
                    val response = HttpFactory.getApiService().downloadFile("http://api.snapshot-service.example/$photo").execute()
                    // Saved under the url's text before its first dot plus ".jpg", so "a1b2.png"
                    // becomes "a1b2.jpg".
                    ImageSaver.saveImage(response.body(), photo.split(".")[0] + ".jpg", activity)
                }
                .schedule2(cacheExecutor)
                .subscribe({ path -> LogUtil.log("path: $path") },
                        { onPayError("未获取有效信息") },
                        { paid() }))
    }

    /**
     * Closes the dialog, tells the view, then hands over to the extract page.
     */
    private fun paid() {
        mView.dismissProgressDialog()
        mView.payDown()
        seeDetail()
    }

    /**
     * Passes the order details on and finishes this page, so going back does not return to
     * payment.
     */
    override fun seeDetail() {
        val intent = Intent(activity, ExtractPicActivity::class.java)
        intent.putExtra("order_id", orderId)
        intent.putExtra("spec_id", specId)
        intent.putExtra("page", "payment")
        intent.putExtra("is_print", isPrint)
        intent.putExtra("spec_name", specName)
        intent.putExtra("order_id_print", orderIdPrint)
        intent.putExtra("serial_number", serialNumber)
        intent.putExtra("composingUrl", composingUrl)
        intent.putExtra("back_number", backNumber)
        intent.putExtra("isOn", isOn)
        activity.startActivity(intent)
        activity.finish()
    }

    /**
     * Every failure ends here: the dialog closes and the user can tap pay again.
     */
    private fun onPayError(message: String) {
        mView.dismissProgressDialog()
        LogUtil.showToast(message)
    }

    /**
     * Redraws the price each time the page starts.
     */
    override fun onStart() {
        mView.showPrice(fee)
    }

    /**
     * Cancels pending setup requests only; the Alipay subscription and paidDisposable keep
     * running.
     */
    override fun onStop() {
        compositeDisposable.clear()
    }

    override fun subscribe() {
    }

    /**
     * Clears both sets, ending confirmation and saving too.
     */
    override fun unSubscribe() {
        compositeDisposable.clear()
        paidDisposable.clear()
    }
}
