/*
 * Pays an order. initEvent registers a local receiver for the WeChat result, creates the
 * presenter, lets it read the launch extras and selects Alipay by default. The pay button calls
 * generateOrders. The presenter then drives the screen through the IView methods: amounts in
 * cents, payment-choice marks, the promotion-code result, the order lock and the progress dialog.
 * The fee survives a recreation of the screen through the "fee" bundle entry. onDestroy
 * unregisters the receiver and unsubscribes the presenter.
 */
package com.cymezo.institute.view.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cymezo.institute.R
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.view.NoMultiClickListener
import com.cymezo.institute.view.base.BaseActivity
import java.util.Locale

/**
 * Pays an e-photo order. Extras (read by PayEleOrderPresenter): fromWhere, fee, orderId or
 * serialNumber, and the order options. The WeChat result comes back as the
 * "wechat_payment_action" broadcast; the server then confirms the payment.
 */
class PayEleOrderActivity : BaseActivity(), PayEleOrderContract.IView {

    companion object {
        /**
         * The receiver listens only for this action, and only through LocalBroadcastManager, so
         * only broadcasts sent inside this app's process reach it.
         */
        const val ACTION_WECHAT = "wechat_payment_action"
    }

    private lateinit var payEleOrderPresenter: PayEleOrderPresenter
    /**
     * Nullable so onDestroy can unregister it once and then drop it.
     */
    private var wechatPayReceiver: WechatPayReceiver? = null
    /**
     * Read by the presenter through textIsChange to tell a typed promotion code from a plain pay
     * tap.
     */
    private var textChange = false

    private lateinit var etDiscount: EditText

    private inner class WechatPayReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing code matches neither branch, so only the dialog closes.
            val code = intent.getIntExtra("code", 100)
            // The dialog closes before any code is handled, so it is closed for every result.
            dismissProgressDialog()
            when (code) {
                // 0 means WeChat reported success. The presenter still asks the server to confirm
                // the order. -2 is a user cancel.
                0 -> payEleOrderPresenter.confirmOrder()
                -2 -> ToastUtil.showInfo("您取消了付款")
            }
        }
    }

    override fun getView(): Int = R.layout.activity_pay_ele_order

    override fun initUI() {
        etDiscount = findViewById(R.id.et_discount)
        etDiscount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Only non-empty text counts as a typed promotion code.
                textChange = s.isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    override fun initEvent() {
        wechatPayReceiver = WechatPayReceiver()
        LocalBroadcastManager.getInstance(this).registerReceiver(wechatPayReceiver!!, IntentFilter(ACTION_WECHAT))
        payEleOrderPresenter = PayEleOrderPresenter(this)
        // Reads the launch extras before the default payment choice is shown.
        payEleOrderPresenter.ifFromOtherPage()
        payEleOrderPresenter.selectAli()
        findViewById<View>(R.id.ll_ali).setOnClickListener { payEleOrderPresenter.selectAli() }
        findViewById<View>(R.id.ll_wechat).setOnClickListener { payEleOrderPresenter.selectWechat() }
        findViewById<Button>(R.id.bt_pay).setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                payEleOrderPresenter.generateOrders()
            }
        })
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // getInt returns 0 when no fee was saved. The restored fee is shown at once.
        payEleOrderPresenter.getInstanceFee(savedInstanceState.getInt("fee"))
        showPayPrice(payEleOrderPresenter.putInstanceFee())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the fee in cents, as the presenter holds it.
        outState.putInt("fee", payEleOrderPresenter.putInstanceFee())
    }

    override fun onDestroy() {
        wechatPayReceiver?.let {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
            wechatPayReceiver = null
        }
        payEleOrderPresenter.unSubscribe()
        super.onDestroy()
    }

    override fun showSerialNumber(serialNumber: String) {
        findViewById<TextView>(R.id.tv_serial_number).text = serialNumber
    }

    override fun showPayPrice(fee: Int) {
        findViewById<TextView>(R.id.tv_pay_price).text = formatPrice(fee)
    }

    /**
     * Example: 1999 gives "¥ 19.99" and 5 gives "¥ 0.05". The fixed Locale keeps the digits the
     * same on every device.
     */
    private fun formatPrice(fee: Int): String =
        String.format(Locale.CHINA, "¥ %d.%02d", fee / 100, fee % 100)

    override fun displayAliPay() {
        findViewById<ImageView>(R.id.iv_ali_check).setImageResource(R.drawable.pay_checked)
        findViewById<ImageView>(R.id.iv_wechat_check).setImageResource(R.drawable.pay_unchecked)
    }

    override fun displayWechat() {
        findViewById<ImageView>(R.id.iv_ali_check).setImageResource(R.drawable.pay_unchecked)
        findViewById<ImageView>(R.id.iv_wechat_check).setImageResource(R.drawable.pay_checked)
    }

    override fun hideIfFromContinuePage() {
        // Hides the whole promotion-code area.
        findViewById<View>(R.id.layout_discount).visibility = View.GONE
    }

    override fun textIsChange(): Boolean = textChange

    override fun getDiscountText(): String = etDiscount.text.toString()

    override fun displayContinueToPay(actualPaidPrice: Int, preferentialPrice: Int) {
        // The code has been applied, so a second tap pays instead of sending it again.
        textChange = false
        // The button now reads as pay-on, but a tap still calls generateOrders.
        findViewById<Button>(R.id.bt_pay).text = getString(R.string.pay_continue)
        findViewById<View>(R.id.layout_discount_result).visibility = View.VISIBLE
        // Shows the discount amount in cents through the same formatting.
        findViewById<TextView>(R.id.tv_discount_price).text = formatPrice(preferentialPrice)
        // A zero or negative amount to pay shows as 0.00.
        findViewById<TextView>(R.id.tv_should_pay_price).text = formatPrice(if (actualPaidPrice <= 0) 0 else actualPaidPrice)
    }

    override fun showDiscountText(text: String) {
        etDiscount.setText(text)
    }

    override fun orderGenerated() {
        // Locks the promotion-code field once the presenter reports the order as generated.
        etDiscount.isEnabled = false
    }

    override fun showProgressDialog() {
        showBaseProgressBar()
    }

    override fun dismissProgressDialog() {
        dismissBaseProgressBar()
    }

    override fun setPresenter(presenter: PayEleOrderPresenter) {
    }
}
