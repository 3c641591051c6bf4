/*
 * Drives the print-composing screen. The init block copies the spec name, order identifiers,
 * serial number, preview URL, back_number and isOn from the launch intent into fields, then shows
 * the URL and spec name. After that there are three follow-up paths. directPay forwards those
 * fields, plus the chosen page count, print type and price, to ComposingPaymentActivity. takeMore
 * posts the print choices through HttpFactory.changePayState, records the order locally and jumps
 * to SearchActivity. confirmOrder posts the consignee details as JSON and reports success to the
 * view. The disposables from the network calls are collected and cleared by unSubscribe.
 */
package com.cymezo.IDPhotoVerify.main

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSON
import com.cymezo.IDPhotoVerify.activity.MainActivity
import com.cymezo.IDPhotoVerify.config.Config as Config2
import com.cymezo.IDPhotoVerify.http.HttpFactory
import com.cymezo.IDPhotoVerify.http.openSwitch
import com.cymezo.IDPhotoVerify.model.CountClick
import com.cymezo.IDPhotoVerify.util.SpTool
import com.cymezo.IDPhotoVerify.util.ToastUtil
import com.umeng.analytics.MobclickAgent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody

class ComposingPresenter(val mView: ComposingContract.IView) : ComposingContract.Presenter {

    private var mContext: FragmentActivity? = mView as FragmentActivity
    private var mCompositeDisposable: CompositeDisposable? = null
    private var specName: String
    private var orderIdPrint: String
    private var orderId: String
    private var serialNumber: String
    private var backNumber: Int = 0
    private var composingUrl: String
    /**
     * Defaults to true when the extra is missing; it is sent as is_fair "1" or "0" in takeMore and
     * passed unchanged to the payment screen.
     */
    private var isOn = true

    override fun subscribe() {

    }

    init {
        mCompositeDisposable = CompositeDisposable()
        specName = mContext!!.intent.getStringExtra("spec_name")
        orderIdPrint = mContext!!.intent.getStringExtra("order_id_print")
        orderId = mContext!!.intent.getStringExtra("order_id")
        serialNumber = mContext!!.intent.getStringExtra("serial_number")
        composingUrl = mContext!!.intent.getStringExtra("composingUrl")
        // back_number defaults to 0 when absent and is forwarded by both directPay and takeMore.
        backNumber = mContext?.intent?.getIntExtra("back_number", 0)!!
        isOn = mContext!!.intent.getBooleanExtra("isOn", true)

        mView.showComposingUrl(composingUrl)
        mView.showSpecName(specName)
    }

    /**
     * The argument order here is page count, then print type, which is the reverse of takeMore.
     * payment_root is forwarded unchanged as composing_price.
     */
    override fun directPay(finalPageNumber: Int, normalOrUrgent: Int, payment_root: String) {

        val intent = Intent(mContext, ComposingPaymentActivity::class.java)
        intent.putExtra("order_id_print", orderIdPrint)
        intent.putExtra("order_id", orderId)
        intent.putExtra("back_number", backNumber)
        intent.putExtra("isOn", isOn)

        intent.putExtra("serial_number", serialNumber)
        intent.putExtra("print_number", finalPageNumber)
        intent.putExtra("print_type", normalOrUrgent)
        intent.putExtra("composing_price", payment_root)

        mContext!!.startActivity(intent)
    }

    override fun takeMore(normalOrUrgent: Int, finalPageNumber: Int) {
        mView.showProgress()
        // Every value is sent as a string; for example, type 1, 2 pages, back_number 0 and isOn
        // true give {back_number:"0", print_type:"1", print_number:"2", is_fair:"1"}.
        val map = HashMap<String, String>()
        map.put("back_number", backNumber.toString())
        map.put("print_type", normalOrUrgent.toString())
        map.put("print_number", finalPageNumber.toString())
        map.put("is_fair", if (isOn) "1" else "0")

        mCompositeDisposable!!.add(HttpFactory.changePayState(orderIdPrint, map, Consumer {
            mView.hideProgress()
            // The order is saved through SpTool before navigating, so the search screen can list
            // it.
            SpTool(mContext!!).addLocalOrderPrint(orderIdPrint)


            val intent = Intent(mContext, SearchActivity::class.java)
            intent.putExtra(openSwitch, MainActivity.getSwitchState())
            // With CLEAR_TOP, an existing SearchActivity in the task is brought forward and every
            // activity above it is finished.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            mContext!!.startActivity(intent)
        }, Consumer {
            mView.hideProgress()
            // Shows the throwable's message when present, otherwise the generic connection-failure
            // text.
            ToastUtil.showToast(it?.message ?: "连接服务器失败")
        }))
    }

    override fun unSubscribe() {
        mCompositeDisposable!!.clear()
    }

    override fun expressDetail() {

    }

    override fun confirmOrder(name: String, phone: String, address: String, addressDetail: String) {
        mView.showProgress()

        // 渠道统计
        MobclickAgent.onEvent(mContext!!, CountClick.submit_printphoto.key)

        val hashMap = HashMap<String, String>()
        // The server's order_id key receives orderIdPrint, not orderId.
        hashMap["order_id"] = orderIdPrint
        hashMap["consignee_name"] = name
        hashMap["consignee_phone"] = phone
        // The address and its detail are joined by a newline; "A" and "B" become "A\nB".
        hashMap["consignee_addr"] = "$address\n$addressDetail"

        val json = JSON.toJSONString(hashMap)
        // The map is serialised with fastjson and wrapped in a request body whose media type comes
        // from Config2.JSONTYPE.
        val body = RequestBody.create(Config2.JSONTYPE.toMediaType(), json)
        mCompositeDisposable!!.add(HttpFactory.composingConfirm(body, Consumer { composingBean ->
            mView.hideProgress()
            // A null response, one whose toString is empty, or one with any code other than "200"
            // all count as failure.
            if (null == composingBean || "" == composingBean.toString() || "200" != composingBean.code) {
                ToastUtil.showToast("连接服务器失败")
            } else {
                mView.showSuccess()
            }
        }, Consumer {
            mView.hideProgress()
            ToastUtil.showToast("连接服务器失败")
        }))
    }

}
