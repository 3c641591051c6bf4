/*
 * Runs the payment screen for a composed order and serves as the view that
 * ComposingPaymentPresenter fills with price, serial number and page count. initEvent registers a
 * local receiver for WeChat payment results, then creates the presenter that every button click is
 * passed to. The receiver and onDestroy both use that presenter, so initEvent must run first.
 * cheatResult switches the screen to its success state. After that, back-press opens MainActivity
 * instead of returning to the previous screen.
 */
package com.cymezo.IDPhotoVerify.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.text.TextUtils
import android.view.View
import com.cymezo.IDPhotoVerify.activity.MainActivity
import com.cymezo.IDPhotoVerify.R
import com.cymezo.IDPhotoVerify.base.BaseActivity
import com.cymezo.IDPhotoVerify.util.ActivityUtils
import kotlinx.android.synthetic.main.activity_composing_payment.*
import java.util.Locale

class ComposingPaymentActivity: BaseActivity(), ComposingPaymentContract.IView {

    /**
     * Created in initEvent; lateinit, so reading it before initEvent runs throws.
     */
    private lateinit var composingPaymentPresenter: ComposingPaymentPresenter

    companion object {
        /**
         * Broadcasts with this action are expected to carry an int extra named "code".
         */
        val ACTION_WECHAT = "wechat_payment_action"
        private val NORMAL_ICON = R.mipmap.choicenormal_icon
        private val SELECTED_ICON = R.mipmap.choiced_icon
        /**
         * Payment-type codes; WECHATPAY is the one passed to confirmOrder after a WeChat
         * broadcast.
         */
        val ALIPAY = "1"
        val WECHATPAY = "2"
    }

    private var mWechatPayReceiver: WechatPayReceiver? = null

    override fun setPrice(string: Float?) {
        if (string !== null) {
            // The whole part is truncated with toInt, and the fraction is written separately: 12.5
            // gives "12", and 12.5 * 100 % 100 = 50 gives ".50".
            payment_root_word.text = string.toInt().toString()
            // Two decimal places of the price
            payment_suffix.text = String.format(Locale.CHINA, ".%02d", (string * 100 % 100).toInt())
        }
    }

    override fun showSerialNumber(number: String) {
        payment_serial_number.text = number
    }

    override fun cheatResult(fromWhere: String?) {
        payment_pay_btn.visibility = View.GONE
        payment_see_detail_btn.visibility = View.VISIBLE

        // Only the exact origin "merge" gets the fixed label; null, empty or any other value uses
        // the string resource.
        if (!TextUtils.isEmpty(fromWhere) && "merge" == fromWhere) {
            payment_see_detail_btn.text = "返回首页"
        } else {
            payment_see_detail_btn.text = resources.getString(R.string.composing_order_to_see)
        }

        payment_select_layout.visibility = View.GONE
        payment_select_title.visibility = View.GONE
        payment_on_success_layout.visibility = View.VISIBLE
        ActivityUtils.handle(this)
    }

    override fun showProgressDialog() {
        showBaseProgress()
    }

    override fun hideProgressDialog() {
        dismissBaseProgress()
    }

    override fun getView(): Int = R.layout.activity_composing_payment

    override fun setPresenter(presenter: ComposingPaymentPresenter) {

    }

    override fun initUI() {

    }

    override fun initEvent() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(ACTION_WECHAT)
        mWechatPayReceiver = WechatPayReceiver()
        // Registered through LocalBroadcastManager, so only in-process broadcasts of ACTION_WECHAT
        // reach it; onDestroy undoes this.
        LocalBroadcastManager.getInstance(this).registerReceiver(mWechatPayReceiver!!, intentFilter)

        composingPaymentPresenter = ComposingPaymentPresenter(this)

        payment_pay_btn.setOnClickListener { composingPaymentPresenter.payment() }
        payment_see_detail_btn.setOnClickListener { composingPaymentPresenter.seeOrderDetail() }
        ll_select_ali.setOnClickListener { composingPaymentPresenter.selectAli() }
        ll_select_wechat.setOnClickListener { composingPaymentPresenter.selectWechat() }
    }

    override fun displayAliPay() {
        pay_checkbox_alipay.setBackgroundResource(NORMAL_ICON)
        pay_checkbox_wechat.setBackgroundResource(SELECTED_ICON)
    }

    override fun displayWechat() {
        pay_checkbox_alipay.setBackgroundResource(SELECTED_ICON)
        pay_checkbox_wechat.setBackgroundResource(NORMAL_ICON)
    }

    override fun showPageNumber(number: Int) {
        // For example, 3 becomes "3版".
        tv_page_number.text = String.format(Locale.getDefault(), "%d版", number)
    }

    override fun onDestroy() {
        super.onDestroy()
        composingPaymentPresenter.unSubscribe()
        // The null check and reset keep unregisterReceiver from being called twice for the same
        // receiver.
        if (mWechatPayReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mWechatPayReceiver!!)
            mWechatPayReceiver = null
        }
    }

    override fun onBackPressed() {
        // The detail button is GONE until cheatResult runs, so back behaves normally before
        // payment and goes to MainActivity after it.
        if (payment_see_detail_btn.visibility == View.GONE) {
            super.onBackPressed()
        } else {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    private inner class WechatPayReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A code of 0 reports a successful WeChat payment
            val errCode = intent.getIntExtra("code", 100)
            // A missing extra defaults to 100 and is handled like any other non-zero code: the
            // progress dialog is hidden and no order is confirmed.
            if (errCode == 0) {
                // Confirms the presenter's current order as a WeChat payment.
                composingPaymentPresenter.confirmOrder(composingPaymentPresenter.getOrderIdPrint(), WECHATPAY)
            } else {
                hideProgressDialog()
            }
        }
    }

}
