/*
 * Runs the payment screen for printing ID photos. The constructor reads the order details from the
 * launching activity's intent and fills the view. payment() picks one of six server requests by
 * source (fromWhere) and payment method. An Alipay order string goes to the Alipay SDK, and a
 * result of "9000" confirms the order after a two-second delay. A WeChat order is handed to the
 * WeChat SDK, and this class does not confirm it. Every subscription goes into one
 * CompositeDisposable, which unSubscribe() clears.
 */
package com.cymezo.IDPhotoVerify.main

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import android.text.TextUtils
import com.alipay.sdk.app.PayTask
import com.cymezo.IDPhotoVerify.activity.MainActivity
import com.cymezo.IDPhotoVerify.R
import com.cymezo.IDPhotoVerify.config.Config as Config2
import com.cymezo.IDPhotoVerify.http.HttpFactory
import com.cymezo.IDPhotoVerify.http.cacheExecutor
import com.cymezo.IDPhotoVerify.http.schedule2
import com.cymezo.IDPhotoVerify.model.CountClick
import com.cymezo.IDPhotoVerify.model.bean.ComPayBean
import com.cymezo.IDPhotoVerify.model.bean.ComWxPayBean
import com.cymezo.IDPhotoVerify.model.bean.ConfirmBean
import com.cymezo.IDPhotoVerify.model.bean.ConfirmBean1
import com.cymezo.IDPhotoVerify.model.bean.PayBean
import com.cymezo.IDPhotoVerify.model.bean.WxPayBean
import com.cymezo.IDPhotoVerify.util.ChannelUtil
import com.cymezo.IDPhotoVerify.util.LogUtil
import com.cymezo.IDPhotoVerify.util.SpTool
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.HashMap
import java.util.concurrent.TimeUnit

class ComposingPaymentPresenter(val mView: ComposingPaymentContract.IView) : ComposingPaymentContract.Presenter {

    /**
     * The view must itself be a FragmentActivity, or this cast throws. The presenter uses it as
     * the Context for intents, SDK calls and SharedPreferences-style storage.
     */
    private var activity = mView as FragmentActivity
    private var spTool = SpTool(activity)

    /**
     * Alipay is the default. selectAli/selectWechat toggle this flag, and payment() reads it to
     * choose the request.
     */
    private var aliSelected = true

    /**
     * Taken from the "isOn" extra, default true, and sent to the server as is_fair "1" or "0".
     */
    private var isFair = true
    private val compositeDisposable = CompositeDisposable()
    /**
     * Counts WeChat order requests across all three WeChat paths and is never reset. The 504 retry
     * limit therefore covers the presenter's whole lifetime, not a single payment() call.
     */
    private var retryCount = 0
    private var orderIdPrint: String? = null                    // 打印订单号
    private var serialNumber: String? = null                    // 序列号
    private var orderId: String? = null                         // 照片订单ID
    private var composingPrice: String? = null                  // 支付金额
    private var backNumber = 0                                    // 背景色
    private var printNumber = 1                                   // 打印张数
    private var printType = 1                                    // 文档尺寸
    private var fromWhere: String? = null                        // 从哪、标准证件照(local)、合成页(merge)


    /**
     * Unlike the String extras, the Int extras fall back to defaults when missing: back_number 0,
     * print_number 1, print_type 1.
     */
    init {
        isFair = activity.intent.getBooleanExtra("isOn", true)
        orderIdPrint = activity.intent.getStringExtra("order_id_print")
        serialNumber = activity.intent.getStringExtra("serial_number")
        orderId = activity.intent.getStringExtra("order_id")
        composingPrice = activity.intent.getStringExtra("composing_price")
        backNumber = activity.intent.getIntExtra("back_number", 0)
        printNumber = activity.intent.getIntExtra("print_number", 1)
        printType = activity.intent.getIntExtra("print_type", 1)
        fromWhere = activity.intent.getStringExtra("from")

        // serial_number and composing_price must be present. If either is missing, `!!` throws. If
        // composing_price is not numeric, toFloat throws NumberFormatException.
        mView.showSerialNumber(serialNumber!!)
        LogUtil.ToastUtil.log("printNumber: " + printNumber)
        mView.showPageNumber(printNumber)
        mView.setPrice(composingPrice!!.toFloat())
        mView.displayWechat()
    }

    override fun subscribe() {
    }

    /**
     * Throws if the intent had no "order_id_print" extra.
     */
    override fun getOrderIdPrint(): String {
        return orderIdPrint!!
    }

    override fun selectAli() {
        aliSelected = true
        mView.displayWechat()
    }

    override fun selectWechat() {
        aliSelected = false
        mView.showWechatChecked()
    }

    override fun payment() {
        mView.showProgress()
        MobclickAgent.onEvent(activity, CountClick.pay_printphoto.key)

        // A null or unknown "from" value falls through to the last branch, which uses the
        // "continue" endpoints with buildContinueParams.
        if (!TextUtils.isEmpty((fromWhere)) && "local" == fromWhere) {// 标准证件照
            if (aliSelected) {
                requestAliPayPrint()
            } else {
                requestWechatPayPrint()
            }
        } else if (!TextUtils.isEmpty(fromWhere) && "merge" == fromWhere) {// 合成页
            if (aliSelected) {
                requestComPay()
            } else {
                requestComWechatPay()
            }
        } else {
            if (aliSelected) {
                requestAliPay()
            } else {
                requestWechatPay()
            }

        }
    }

    /**
     * The print order is recorded locally before the payment sheet opens, so it is stored even if
     * the user cancels or the payment fails.
     */
    private fun aliPay(payString: String) {
        spTool.addLocalOrderPrint(orderIdPrint!!)

        // PayTask.payV2 blocks until the Alipay UI returns. It is wrapped in flatMap so that it
        // runs on the scheduler chosen by schedule2(cacheExecutor), not at assembly time.
        val orderInfo = Observable.just(payString)
                .flatMap { it -> Observable.just(PayTask(activity).payV2(it, true)) }

        compositeDisposable.add(orderInfo.schedule2(cacheExecutor)
                .subscribe({ payResult ->
                    if ("9000" == payResult["resultStatus"]) {
                        confirmOrder(orderIdPrint!!, ComposingPaymentActivity.ALIPAY)
                    } else {
                        showPayError()
                    }
                }, { showPayError() }))
    }

    /**
     * Builds a WeChat PayReq from the server's prepay fields. The path ends at sendReq, and
     * nothing in this class hides the progress indicator or confirms the order afterward.
     */
    private fun sendWechatPay(p: WxPayBean.PayString) {
        spTool.addLocalOrderPrint(orderIdPrint!!)

        val msgApi = WXAPIFactory.createWXAPI(activity, Config2.WX_APP_ID)

        // The app id is registered before sendReq, and the same id is set on the request itself.
        msgApi.registerApp(Config2.WX_APP_ID)

        val request = PayReq()

        request.appId = Config2.WX_APP_ID
        request.nonceStr = p.noncestr
        // Fixed package value that the WeChat app-pay request expects.
        request.packageValue = "Sign=WXPay"
        request.partnerId = p.partnerid
        request.prepayId = p.prepayid
        request.timeStamp = p.timestamp
        request.sign = p.sign
        msgApi.sendReq(request)
    }

    /**
     * Sends the full print settings (background, type, copies, fairness). The "local" and "merge"
     * paths do not use this map.
     */
    private fun buildContinueParams(): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["back_number"] = backNumber.toString()
        params["print_type"] = printType.toString()
        params["print_number"] = printNumber.toString()
        params["is_fair"] = if (isFair) "1" else "0"
        return params
    }

    private fun buildPayParams(): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["back_number"] = backNumber.toString()
        // print_type is not taken from the intent here. It is "1" only when the price string
        // exactly equals the composing_pay_fifteen resource text, and "2" for any other price.
        val type = if (composingPrice == activity.resources.getString(R.string.composing_pay_fifteen)) "1" else "2"
        params["print_type"] = type
        return params
    }

    private fun requestAliPay() {
        compositeDisposable.add(HttpFactory.paymentContinue(
                orderIdPrint!!,
                buildContinueParams(),
                Consumer { it ->
                    if (it != null
                            && "" != it.toString()
                            && "200" == it.code) {
                        // A 200 response with a null order_string throws here, inside the success
                        // consumer.
                        aliPay(it.order_string!!)
                    } else
                        showPayError()
                }, Consumer { showPayError() }
        ))
    }

    private fun requestWechatPay() {
        // Incremented before each request. It is also incremented on every 504 retry, because the
        // retry re-enters this method.
        retryCount++
        compositeDisposable.add(HttpFactory.wechatPayContinue(
                orderIdPrint!!,
                buildContinueParams(),
                Consumer { it ->
                    if (it != null
                            && "" != it.toString()) {
                        // Retry trace from a fresh presenter: calls 1 to 5 each see 504 with
                        // retryCount below 6 and retry. Call 6 has retryCount 6 and falls through,
                        // so it tries to use order_string. That allows at most six requests.
                        if (it.code.orEmpty().contains("504") && retryCount < 6) {
                            LogUtil.ToastUtil.log("递归啦")
                            requestWechatPay()
                        } else {
                            val p = it.order_string
                            // Without a prepay id there is nothing to send to WeChat. The user
                            // gets a different toast from showPayError, and the progress indicator
                            // is hidden.
                            if (p != null && !TextUtils.isEmpty(p.prepayid)) {
                                sendWechatPay(p)
                            } else {
                                LogUtil.ToastUtil.showToast("获取支付信息失败,请稍后再试")
                                mView.hideProgress()
                            }
                        }
                    } else
                        showPayError()
                }, Consumer { showPayError() }
        ))
    }

    /**
     * Used for the "merge" source. The order id alone identifies the payment, so no print
     * parameters are sent.
     */
    private fun requestComPay() {
        compositeDisposable.add(HttpFactory.comAliPay(
                orderIdPrint!!,
                Consumer { it ->
                    if (it != null
                            && "" != it.toString()
                            && "200" == it.code) {
                        aliPay(it.order_string!!)
                    } else
                        showPayError()
                }, Consumer { showPayError() }
        ))
    }

    /**
     * Same retry scheme as requestWechatPay, against the merge endpoint, sharing the same
     * retryCount.
     */
    private fun requestComWechatPay() {
        retryCount++
        compositeDisposable.add(HttpFactory.comWechatPay(
                orderIdPrint!!,
                Consumer { it ->
                    if (it != null
                            && "" != it.toString()) {
                        if (it.code.orEmpty().contains("504") && retryCount < 6) {
                            LogUtil.ToastUtil.log("递归啦")
                            requestComWechatPay()
                        } else {
                            val p = it.order_string
                            if (p != null && !TextUtils.isEmpty(p.prepayid)) {
                                sendWechatPay(p)
                            } else {
                                LogUtil.ToastUtil.showToast("获取支付信息失败,请稍后再试")
                                mView.hideProgress()
                            }
                        }
                    } else
                        showPayError()
                }, Consumer { showPayError() }
        ))
    }

    /**
     * 标准证件照下支付宝
     */
    private fun requestAliPayPrint() {
        // Sends background and price-derived print_type from buildPayParams, not the intent's
        // print_type.
        compositeDisposable.add(HttpFactory.payment(
                orderIdPrint!!,
                buildPayParams(),
                Consumer { it ->
                    if (it != null
                            && "" != it.toString()
                            && "200" == it.code) {
                        aliPay(it.order_string!!)
                    } else
                        showPayError()
                }, Consumer { showPayError() }
        ))
    }

    /**
     * 标准证件照下微信支付
     */
    private fun requestWechatPayPrint() {
        // Shares retryCount with the other WeChat requests, so a retry used up on one path reduces
        // the retries left for the others.
        retryCount++
        compositeDisposable.add(HttpFactory.wechatPayComposing(
                orderIdPrint!!,
                buildPayParams(),
                Consumer { it ->
                    if (it != null
                            && "" != it.toString()) {
                        if (it.code.orEmpty().contains("504") && retryCount < 6) {
                            LogUtil.ToastUtil.log("递归啦")
                            requestWechatPayPrint()
                        } else {
                            val p = it.order_string
                            if (p != null && !TextUtils.isEmpty(p.prepayid)) {
                                sendWechatPay(p)
                            } else {
                                LogUtil.ToastUtil.showToast("获取支付信息失败,请稍后再试")
                                mView.hideProgress()
                            }
                        }
                    } else
                        showPayError()
                }, Consumer { showPayError() }
        ))
    }

    /**
     * Common failure exit. It always hides the progress indicator that payment() showed.
     */
    private fun showPayError() {
        LogUtil.ToastUtil.showToast("获取支付信息失败")
        mView.hideProgress()
    }

    /**
     * The type argument is sent to the server as pay_type. From the Alipay path it is
     * ComposingPaymentActivity.ALIPAY.
     */
    fun confirmOrder(order_id_print: String, type: String) {

        // 合成页跳转过来
        if (!TextUtils.isEmpty(fromWhere) && "merge" == fromWhere) {

            // Confirmation waits two seconds after a successful payment before calling the server.
            val souce = Observable.just(order_id_print)
                    .delay(2000, TimeUnit.MILLISECONDS) // 延迟两秒

            souce.schedule2(cacheExecutor)
                    .subscribe(object : Observer<String> {
                        override fun onSubscribe(d: Disposable) {
                            // The delay subscription is added to the composite, so unSubscribe()
                            // during the two-second wait cancels the confirmation.
                            compositeDisposable.add(d)
                        }

                        // This parameter shadows the orderIdPrint field. It carries the id that
                        // was passed to confirmOrder.
                        override fun onNext(orderIdPrint: String) {
                            submitOrder(orderIdPrint)
                        }

                        override fun onError(e: Throwable) {
                            showPayError()
                        }

                        override fun onComplete() {}

                        /**
                         * 发出更新信息提交修改
                         */
                        private fun submitOrder(orderIdPrint: String) {
                            val params = HashMap<String, String>()
                            params["channel"] = ChannelUtil.getChannel(activity, "UMENG_CHANNEL")
                            params["pay_type"] = type
                            compositeDisposable.add(HttpFactory.comConfirmOrder(
                                    orderIdPrint,
                                    params,
                                    Consumer { it ->
                                        mView.hideProgress()
                                        // A non-200 response hides the progress indicator and
                                        // shows nothing else. Success requires print_order_id_list
                                        // to be non-null, or `!!` throws.
                                        if (it != null && "200" == it.code) {
                                            val printOrders = it.print_order_id_list!!
                                            for (orderPrint in printOrders) {
                                                // 末位改为小写a
                                                val orderIdPrintDone = orderPrint.toCharArray()
                                                // Every returned print order id has its last
                                                // character replaced with 'a' before it is stored.
                                                // For example, "P20931" becomes "P2093a".
                                                orderIdPrintDone[orderPrint.length - 1] = 'a'
                                                spTool.addLocalOrder(String(orderIdPrintDone))
                                            }
                                            // fromWhere is passed through so the view can tell
                                            // which source completed payment.
                                            mView.showPaySuccess(fromWhere)
                                        }
                                    }, Consumer { showPayError() }
                            ))
                        }
                    })
        } else {

            // Non-merge sources ("local" and the default) confirm through paymentConfirm after the
            // same two-second delay.
            val souce = Observable.just(order_id_print)
                    .delay(2000, TimeUnit.MILLISECONDS) // 延迟两秒

            souce.schedule2(cacheExecutor)
                    .subscribe(object : Observer<String> {
                        override fun onSubscribe(d: Disposable) {
                            compositeDisposable.add(d)
                        }

                        override fun onNext(orderIdPrint: String) {
                            submitOrder(orderIdPrint)
                        }

                        override fun onError(e: Throwable) {
                            showPayError()
                        }

                        override fun onComplete() {}

                        /**
                         * 发出更新信息提交修改
                         */
                        private fun submitOrder(orderIdPrint: String) {
                            val params = HashMap<String, String>()
                            params["channel"] = ChannelUtil.getChannel(activity, "UMENG_CHANNEL")
                            params["pay_type"] = type
                            compositeDisposable.add(HttpFactory.paymentConfirm(
                                    orderIdPrint,
                                    params,
                                    Consumer { it ->
                                        mView.hideProgress()
                                        if (it != null && "200" == it.code) {
                                            // The confirmed print id is added to local storage
                                            // again, because aliPay and sendWechatPay already
                                            // added it before paying.
                                            spTool.addLocalOrderPrint(orderIdPrint)
                                            mView.showPaySuccess(fromWhere)
                                            // Requires the "order_id" extra. The photo order is
                                            // reported only after the print payment is confirmed.
                                            reportPrint(orderId!!)
                                        } else {
                                            LogUtil.ToastUtil.showToast("未获取有效信息")
                                        }
                                    }, Consumer { showPayError() }
                            ))
                        }
                    })
        }
    }

    /**
     * Sends only the is_fair flag. The photo order id is stored locally only when the request
     * succeeds, and a failure is just logged.
     */
    private fun reportPrint(orderId: String) {
        val params = mapOf(
                "is_fair" to if (isFair) "1" else "0"
        )
        compositeDisposable.add(HttpFactory.activeOrder(orderId, params, Consumer {
            spTool.addLocalOrder(orderId)
        }, Consumer { LogUtil.ToastUtil.log("composing error message") }))
    }

    override fun unSubscribe() {
        // clear() disposes every pending request and delay but keeps the composite usable, so
        // later calls can still add subscriptions.
        compositeDisposable.clear()
    }

    /**
     * After a merge payment the user returns to MainActivity and this screen finishes. Otherwise
     * this screen stays on the back stack under ComposingInfoActivity.
     */
    override fun seeOrderDetail() {
        // 合成页下直接跳首页
        if (!TextUtils.isEmpty(fromWhere) && "merge" == fromWhere) {
            activity.startActivity(Intent(activity, MainActivity::class.java))// 跳到首页
            activity.finish()
        } else {
            val i = Intent(activity, ComposingInfoActivity::class.java)
            i.putExtra("order_id_print", orderIdPrint)
            i.putExtra("fee", composingPrice)
            // print_number is passed as a String here, though the presenter received it as an Int
            // extra.
            i.putExtra("print_number", printNumber.toString())
            activity.startActivity(i)
        }
    }
}
