/*
 * Runs the payment step for an electronic order: it reads the order details from the activity's
 * launch intent, confirms the order with the server if needed, then pays through Alipay or WeChat
 * and opens the next screen once the order shows as paid. generateOrders either posts
 * confirmElectronicOrder to get an orderId or goes straight to payment(). payment() checks the
 * order state and hands off to aliPay or wechatPay, which fetch pay parameters and pass them to
 * the matching SDK. For Alipay, a success result goes through confirmOrder, which checks the state
 * again before changeView navigates. Mutable fields such as orderId, confirmationStatus,
 * aliSelected, currentLongTime and count link these steps; network subscriptions go into
 * mCompositeDisposable, which unSubscribe clears, and failures end in onPayError.
 */
package com.cymezo.institute.view.activity

import android.content.Intent
import android.text.TextUtils
import com.alipay.sdk.app.PayTask
import com.google.gson.JsonObject
import com.cymezo.group.ui.activity.CommunityMyPhotoDetail
import com.cymezo.institute.http.HttpFactory
import com.cymezo.institute.model.bean.apiV2.WechatPayBean
import com.cymezo.institute.util.ActivityStackUtil
import com.cymezo.institute.util.AppMarketHelper
import com.cymezo.institute.util.NetworkUtil
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.util.getSingLeExecutor
import com.cymezo.institute.util.schedule2
import com.cymezo.institute.util.toRequestJson
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class PayEleOrderPresenter(val mView: PayEleOrderContract.IView) : PayEleOrderContract.Presenter {

    /**
     * The cast requires the view to be a PayEleOrderActivity; any other implementation throws
     * ClassCastException during construction.
     */
    private var mContext: PayEleOrderActivity = mView as PayEleOrderActivity
    private val mCompositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * Chooses between aliPay and wechatPay in payment(); when false, payment() also requires the
     * installed check to pass.
     */
    private var aliSelected = true

    private var fromWhere: String? = null
    private var fee: Int = 0
    private var orderId: String? = null

    private var serialNumber: String? = null
    /**
     * Once true, generateOrders skips the confirm request and calls payment() directly, so a
     * confirmed order is not confirmed twice.
     */
    private var confirmationStatus: Boolean = false
    private var isOn: Boolean? = false
    private var clothes: Boolean = false
    private var isInsuranceService: Boolean = false

    private var backNumber = 0

    private var specId: Int = 0

    private var shareCode: String? = null
    /**
     * Time in milliseconds of the last pay launch, used by payment() to ignore repeat launches
     * within 2000 ms.
     */
    private var currentLongTime: Long = 0
    /**
     * Counts repeated getWechatPay requests; it is never reset, so only the first WeChat payment
     * makes the extra requests.
     */
    private var count = 0
    private var couponCode: String? = null

    private var noNeedToPay: Boolean = false

    init {

        fromWhere = mContext.intent.getStringExtra("fromWhere")
        fee = mContext.intent.getIntExtra("fee", 0)
        orderId = mContext.intent.getStringExtra("orderId")
        serialNumber = mContext.intent.getStringExtra("serialNumber")
        isOn = mContext.intent.getBooleanExtra("isOn", false)
        clothes = mContext.intent.getBooleanExtra("clothes", false)
        isInsuranceService = mContext.intent.getBooleanExtra("isInsuranceService", false)
        backNumber = mContext.intent.getIntExtra("backNumber", 0)
        specId = mContext.intent.getIntExtra("specId", 0)
        shareCode = mContext.intent.getStringExtra("shareCode")
        couponCode = mContext.intent.getStringExtra("couponCode")

        // With neither id, the activity is finished, but showPayPrice still runs; generateOrders
        // is skipped because isFinishing is then true.
        if (orderId == null && serialNumber == null) {
            ToastUtil.show("订单获取失败，请稍后再试")
            mContext.finish()
        } else if (orderId == null) {
            mView.showSerialNumber(serialNumber!!)
        } else {
            mView.showSerialNumber(orderId!!)
        }
        mView.showPayPrice(fee)

        // A couponCode passed in the intent starts order generation at once, with no user action.
        if (couponCode != null && !mContext.isFinishing) {
            generateOrders()
        }

    }

    override fun subscribe() {}

    override fun unSubscribe() {
        mCompositeDisposable.clear()
    }

    override fun selectAli() {
        aliSelected = true
        mView.displayAliPay()
    }

    override fun selectWechat() {
        aliSelected = false
        mView.displayWechat()
    }

    override fun getInstanceFee(fee: Int) {
        this.fee = fee
    }

    override fun putInstanceFee(): Int {
        return fee
    }

    override fun ifFromOtherPage() {
        // Pages reached from "Local", "Crop" or "Replace" hide the continue-page parts of the
        // view.
        if ("Local" == fromWhere || "Crop" == fromWhere || "Replace" == fromWhere) {
            mView.hideIfFromContinuePage()
        }
    }

    override fun generateOrders() {
        if (!NetworkUtil.isConnected(mContext)) {
            ToastUtil.showHint("未检测到网络")
            return
        }

        // Read before branching because it decides whether a successful confirmation shows the new
        // price and waits, or pays at once.
        val isDiscountTextChanged = mView.textIsChange()

        // "Local" and "Crop" flows, or any existing orderId, count as already confirmed.
        if ("Local" == fromWhere || "Crop" == fromWhere || orderId != null) {
            confirmationStatus = true
        }

        if (confirmationStatus) {
            payment()
        } else {

            // A user-edited discount wins; otherwise the intent's couponCode is used, or an empty
            // string when there is none.
            val discountText = if (isDiscountTextChanged) {
                mView.getDiscountText()
            } else {
                couponCode ?: ""
            }

            val jsonObject = JsonObject()
            // Only reached while orderId is null, and the constructor finishes the activity when
            // serialNumber is also null.
            jsonObject.addProperty("serial_number", serialNumber!!)
            jsonObject.addProperty("is_fair", isOn)
            jsonObject.addProperty("change_clothes", clothes)
            jsonObject.addProperty("back_number", backNumber)
            jsonObject.addProperty("promotion_code", discountText)
            jsonObject.addProperty("insurance_service", isInsuranceService)
            mCompositeDisposable.add(
                    HttpFactory.ApiClient.confirmElectronicOrder(jsonObject.toRequestJson(),
                            Consumer { response ->
                                when {
                                    // A 200 response stores orderId and marks the order confirmed.
                                    // With edited discount text, the new pay_fee and promotion
                                    // price are shown and payment waits for another call; a
                                    // pay_fee of 0 sets noNeedToPay.
                                    response.code == 200 -> {
                                        orderId = response.order_id
                                        confirmationStatus = true
                                        if (isDiscountTextChanged) {
                                            mView.displayContinueToPay(response.pay_fee, response.promotion_price)
                                            if (response.pay_fee == 0)
                                                noNeedToPay = true
                                        } else
                                            payment()
                                    }
                                    else -> {
                                        // On failure the discount text is cleared, so the next
                                        // attempt sends no promotion code unless the user enters
                                        // one again.
                                        ToastUtil.showHint(response.error.toString())
                                        mView.showDiscountText("")
                                    }
                                }
                            },
                            Consumer<Throwable> { onPayError("订单确认异常！~ 请稍后重试~") })
            )

        }

    }


    override fun confirmOrder() {
        // Needs the orderId set by confirmation or the intent; without it the user is sent to the
        // order list message and nothing is requested.
        if (orderId == null) {
            ToastUtil.showError("订单确认异常！请到订单列表查看订单~")
            return
        }
        mCompositeDisposable.add(
                HttpFactory.ApiClient.getOrderState(orderId!!,
                        Consumer { response ->
                            if (response.code == 200 && response.pay_state) {
                                changeView()
                            } else {
                                onPayError(response.error.toString())
                            }
                        }, Consumer { onPayError("获取订单状态异常！~ 请稍后重试~") })
        )
    }


    /**
     * Submit payment
     */
    private fun payment() {

        // Every flow except "Local" tells the view an order now exists before payment starts.
        if ("Local" != fromWhere) {
            mView.orderGenerated()
        }

        // Runs before the progress dialog is shown, so returning here leaves no dialog to dismiss.
        if (!AppMarketHelper.isInstalled(mContext, 1) && !aliSelected) {
            ToastUtil.showWarning("未安装微信")
            return
        }
        mView.showProgressDialog()

        mCompositeDisposable.add(
                HttpFactory.ApiClient.getOrderState(orderId!!,
                        Consumer { response ->
                            when {
                                response.code == 200 ->

                                    if (System.currentTimeMillis() - currentLongTime > 2000 && !response.pay_state) {
                                        currentLongTime = System.currentTimeMillis()
                                        if (aliSelected) aliPay() else wechatPay()
                                    } else if (response.pay_state) {
                                        changeView()
                                    } else {
                                        mView.dismissProgressDialog()
                                    }
                                else -> onPayError(response.error.toString())
                            }
                        },
                        Consumer {
                            onPayError("获取订单状态异常！~ 请稍后重试~")
                        })
        )

    }


    private fun aliPay() {
        // The dialog is dismissed as soon as the pay string arrives, before the Alipay screen
        // opens.
        val observable = HttpFactory.ApiClient.getAliPay(orderId!!,
                Consumer { response ->
                    mView.dismissProgressDialog()
                    if (response.code == 200) {
                        askAliPayRequest(response.result)
                    } else {
                        onPayError(response.error.toString())
                    }
                },
                Consumer { onPayError("支付宝支付异常~") })


        mCompositeDisposable.add(observable)
    }

    private fun askAliPayRequest(payData: String) {

        // PayTask.payV2 blocks until the user finishes in Alipay, so it runs inside the observable
        // that schedule2 places on the single-thread executor.
        val observable = Observable
                .just(payData)
                .flatMap { s -> Observable.just(PayTask(mContext).payV2(s, true)) }
        schedule2(observable, getSingLeExecutor()).subscribe(object : Observer<Map<String, String>> {

            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(m: Map<String, String>) {
                // Only a resultStatus of "9000" is treated as success, and even then the server
                // state is checked again through confirmOrder.
                val payOk = "9000" == m["resultStatus"]
                if (payOk) {
                    confirmOrder()
                } else {
                    onPayError("未支付")
                }
            }

            override fun onError(e: Throwable) {
                onPayError("支付宝支付异常~")
            }

            override fun onComplete() {}
        })

    }


    private fun wechatPay() {
        mCompositeDisposable.add(
                HttpFactory.ApiClient.getWechatPay(orderId!!,
                        Consumer { response ->
                            if (response.code == 200) {

                                val result = response.result
                                if (result != null && !TextUtils.isEmpty(result.prepayid)) {

                                    // With count starting at 0, the call increments to 1 and
                                    // repeats, then increments to 2 and repeats. Only the third
                                    // response with a prepayid goes to askForWeChatRequest.
                                    if (count > 1) {
                                        askForWeChatRequest(result)
                                    } else {
                                        count++
                                        wechatPay()
                                    }
                                } else {
                                    onPayError("微信支付异常~")
                                }
                            } else {
                                onPayError(response.error.toString())
                            }
                        }, Consumer { onPayError("微信支付异常~") }))

    }

    private fun askForWeChatRequest(result: WechatPayBean.Result) {
        // The install check is repeated because the recursive prepay requests pass through
        // callbacks after payment() checked it.
        if (!AppMarketHelper.isInstalled(mContext, 1)) {
            mView.dismissProgressDialog()
            ToastUtil.showWarning("未安装微信")
            return
        }

        val iWXApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID")
        iWXApi.registerApp("YOUR_WECHAT_APP_ID")
        val req = PayReq()
        req.appId = "YOUR_WECHAT_APP_ID"
        req.nonceStr = result.noncestr
        // The package value is a fixed string, while the other PayReq fields are copied from the
        // server's prepay result.
        req.packageValue = "Sign=WXPay"
        req.partnerId = result.partnerid
        req.prepayId = result.prepayid
        req.timeStamp = result.timestamp
        req.sign = result.sign
        iWXApi.sendReq(req)
        mView.dismissProgressDialog()
    }

    /**
     * Called for a paid order, both from payment() and confirmOrder.
     */
    override fun changeView() {
        mView.dismissProgressDialog()
        // A shareCode from the intent sends the user to the community photo page instead of the
        // order info page.
        if (shareCode == null) {
            goExtractPic()
        } else {
            goCommunity()
        }
    }


    private fun goExtractPic() {
        mView.dismissProgressDialog()
        val intent = Intent(mContext, OrderInfoActivity::class.java)
        intent.putExtra("order_id", orderId)
        intent.putExtra("spec_id", specId)
        intent.putExtra("page", "Payment")
        mContext.startActivity(intent)
        mContext.finish()
    }

    private fun goCommunity() {
        // Finishes every tracked activity before opening the photo detail page, so back navigation
        // does not return to the payment flow.
        ActivityStackUtil.finishAll()
        val intent = Intent(mContext, CommunityMyPhotoDetail::class.java)
        intent.putExtra("shareCode", shareCode)
        intent.putExtra("order_id", orderId)
        mContext.startActivity(intent)
        mContext.finish()
    }


    /**
     * Shared failure path for every request: it shows the message and always dismisses the
     * progress dialog.
     */
    private fun onPayError(msg: String) {
        ToastUtil.showError(msg)
        mView.dismissProgressDialog()

    }
}
