/*
 * Shows the details of a composing-print order. At construction it reads the order id, an origin
 * flag and an optional fee from the hosting activity's launch intent, and passes the fee to the
 * view. getOrderDetail fetches the order through HttpFactory while a progress indicator is shown,
 * then shows either an error toast or the detail together with a shipping tip. Each request is
 * held in a CompositeDisposable that unSubscribe clears. copyCode and backWardEvent act directly
 * on the hosting activity.
 */
package com.cymezo.IDPhotoVerify.main

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import android.text.TextUtils
import com.cymezo.IDPhotoVerify.activity.MainActivity
import com.cymezo.IDPhotoVerify.http.HttpFactory
import com.cymezo.IDPhotoVerify.model.OrderDetail
import com.cymezo.IDPhotoVerify.util.ToastUtil
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class ComposingInfoPresenter(val mView: ComposingInfoContract.IView) : ComposingInfoContract.Presenter {

    /**
     * The view must itself be a FragmentActivity; the cast throws at construction otherwise, and
     * every intent read and navigation goes through this reference.
     */
    private var mContext: FragmentActivity? = mView as FragmentActivity
    private var mCompositeDisposable: CompositeDisposable? = null

    private var orderIdPrint: String
    private var fee: Float = 0.toFloat()
    /**
     * Defaults to 0 when the extra is absent, and backWardEvent then reopens MainActivity.
     */
    private var fromWhere = 0

    override fun subscribe() {

    }

    init {
        mCompositeDisposable = CompositeDisposable()
        orderIdPrint = mContext!!.intent.getStringExtra("order_id_print")
        fromWhere = mContext?.intent?.getIntExtra("fromWhere", 0)!!
        val feeText = mContext!!.intent.getStringExtra("fee")
        // The fee is parsed and shown only for non-empty text, so a missing extra leaves the
        // view's price untouched; "12.5" becomes 12.5f.
        if (!TextUtils.isEmpty(feeText)) {
            fee = feeText.toFloat()
            mView.setPrice(fee)
        }

    }


    override fun unSubscribe() {
        mCompositeDisposable!!.clear()
    }

    override fun copyCode() {
        val clipboard = mContext!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("code", mView.getOrderCode())
        clipboard.setPrimaryClip(clip)
        ToastUtil.showToast("复制成功")
    }

    override fun getOrderDetail() {
        mView.showProgress()

        // The success consumer separates three cases: a null body, a code other than "200" (its
        // result text is shown), and a real detail.
        mCompositeDisposable!!.add(HttpFactory.composingOrderDetail(orderIdPrint, Consumer { orderDetail ->
            mView.hideProgress()
            when {
                orderDetail == null -> ToastUtil.showToast("连接服务器失败")
                "200" != orderDetail.code -> ToastUtil.showToast(orderDetail.result!!)
                else -> {
                    // The shipping tip is shown only while the order has no delivery number yet;
                    // otherwise it is hidden.
                    if (orderDetail.isDelivery_numberEmpty) {
                        mView.showTip("当天15点前的订单当天发货，周日不发货")
                    } else {
                        mView.hideTip()
                    }
                    mView.showOrderDetail(orderDetail)
                }
            }
        }, Consumer {
            // On a transport error the view still gets a default-constructed OrderDetail, so it
            // renders empty fields alongside the toast.
            mView.hideProgress()
            mView.showOrderDetail(OrderDetail())
            ToastUtil.showToast("连接服务器失败")
        }))

    }

    override fun backWardEvent() {
        // Only a screen opened with fromWhere 0 navigates to MainActivity before finishing; any
        // other value just finishes.
        if (fromWhere == 0) {
            val intent = Intent(mContext, MainActivity::class.java)
            mContext!!.startActivity(intent)
        }
        mContext!!.finish()
    }


}
