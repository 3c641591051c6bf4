/*
 * Drives a payment screen as the view half of a view–presenter pair: it forwards taps on the
 * Alipay or WeChat choices, the pay button, the detail button and the discount field's Done key to
 * a PaymentPresenter, which calls back through the view methods to draw prices, selection icons
 * and progress. WeChat results arrive as local broadcasts on ACTION_WECHAT. The presenter only
 * exists after initEvent, and its fee is saved and restored across recreation.
 */
package com.cymezo.idPhotoVerify.main

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.cymezo.IDPhotoVerify.R
import com.cymezo.IDPhotoVerify.base.BaseActivity
import com.cymezo.IDPhotoVerify.util.LogUtil
import com.cymezo.IDPhotoVerify.tool.PasswordTransformation
import kotlinx.android.synthetic.main.activity_payment.*
import java.util.Locale

class PaymentActivity : BaseActivity(), PaymentContract.IView {
    companion object {
        const val ACTION_WECHAT = "wechat_payment_action"
        /**
         * Used as the background of the two payment choices; displayWechat and displayAliPay each
         * give one choice this icon and the other NORMAL_ICON.
         */
        val SELECTED_ICON: Int = R.mipmap.choiced_icon
        val NORMAL_ICON: Int = R.mipmap.choicenormal_icon
        /** pay_type sent when the payment is confirmed */
        const val PAY_TYPE_ALIPAY = "1"
        const val PAY_TYPE_WECHAT = "2"
    }

    private lateinit var paymentPresenter: PaymentPresenter
    private var wechatPayReceiver: WechatPayReceiver? = null
    /**
     * True while the discount field holds any text. Only the Done key on the keyboard checks it,
     * and displayContinueToPay resets it.
     */
    private var textChange = false

    /**
     * Registered in initEvent and unregistered in onDestroy, so it hears results only while the
     * activity exists.
     */
    private inner class WechatPayReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            LogUtil.debug("onReceive")
            // A missing extra reads as 100, which matches neither branch. For any code other than
            // 0 or -2, the only effect is closing the progress dialog.
            val code = intent.getIntExtra("code", 100)
            dismissProgressDialog()
            when (code) {
                0    -> paymentPresenter.onWechatPaySuccess()
                -2   -> LogUtil.info("您取消的付款")
            }
        }
    }

    /**
     * Left empty because initEvent builds the presenter directly.
     */
    override fun setPresenter(presenter: PaymentContract.Presenter) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Relies on paymentPresenter already being assigned, which only initEvent does; otherwise
        // the lateinit access throws.
        savedInstanceState?.let { paymentPresenter.restoreFee(savedInstanceState.getInt("fee")) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Pairs with the "fee" key read in onCreate.
        outState!!.putInt("fee", paymentPresenter.getFee())
    }

    override fun getView(): Int = R.layout.activity_payment

    override fun hideIfFromContinuePage() {
        payment_discount_root_layout.visibility = View.GONE
    }

    override fun initUI() {
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage("加载中...")
        progressDialog.setCancelable(false)
        setBaseProgressDialogCancelable(false)
        payment_discount_edit_view.transformationMethod = PasswordTransformation()
        // Alipay starts as the highlighted choice.
        pay_checkbox_alipay.setBackgroundResource(SELECTED_ICON)
        pay_checkbox_wechat.setBackgroundResource(NORMAL_ICON)
        payment_discount_edit_view.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                textChange = s.isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    override fun initEvent() {
        wechatPayReceiver = WechatPayReceiver()
        val filter = IntentFilter(ACTION_WECHAT)
        // Registers with the app-local broadcast manager, so only broadcasts sent within this
        // process through that manager reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(wechatPayReceiver!!, filter)
        paymentPresenter = PaymentPresenter(this)
        pay_checkbox_alipay.setOnClickListener     {     paymentPresenter.selectAliPay() }
        pay_checkbox_wechat.setOnClickListener     {     paymentPresenter.selectWechat() }
        ll_ali.setOnClickListener                  {     paymentPresenter.selectAliPay() }
        ll_wechat.setOnClickListener               {     paymentPresenter.selectWechat() }
        btn_payment_pay.setOnClickListener         {     paymentPresenter.pay() }
        payment_see_detail_btn.setOnClickListener  {     paymentPresenter.seeDetail() }
        // The action is consumed in every case. Done pays only when the discount field is
        // non-empty; other keys do nothing.
        payment_discount_edit_view.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE && textIsChange())
                paymentPresenter.pay()
            true }
    }

    override fun onStop() {
        super.onStop()
        paymentPresenter.onStop()
    }

    override fun onStart() {
        super.onStart()
        paymentPresenter.onStart()
    }

    override fun onDestroy() {
        super.onDestroy()
        wechatPayReceiver?.let {
            // Clearing the field afterwards stops a second onDestroy from unregistering the
            // receiver twice.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(wechatPayReceiver!!)
            wechatPayReceiver = null
        }
    }

    override fun dispatchTouchEvent(motionEvent: MotionEvent): Boolean {
        // Only a press can dismiss the keyboard. Other actions go straight to the window and fall
        // back to onTouchEvent when the window does not handle them.
        if (motionEvent.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (isShouldHideInput(v, motionEvent))
                hideSoftKeyPad(v!!)
            return super.dispatchTouchEvent(motionEvent)
        }
        return if (window.superDispatchTouchEvent(motionEvent)) true else onTouchEvent(motionEvent)
    }

    private fun hideSoftKeyPad(v: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(v.windowToken, 0)
    }


    /**
     * Reports whether a press fell outside the focused EditText, taking its window position and
     * size as bounds. The comparisons are strict. For example, with left 40 and width 200, right
     * is 240, so x equal to 240 counts as outside.
     */
    private fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        if (v is EditText) {
            val dst = IntArray(2, { 0 })
            v.getLocationInWindow(dst)
            val top = dst[1]
            val left = dst[0]
            val bottom = top + v.getHeight()
            val right = left + v.getWidth()
            if (event.x > left && event.x < right
                    && event.y > top && event.y < bottom)
                return false
            else {
                // Turning focusable off drops the focus, and turning focusable-in-touch-mode back
                // on lets a later tap focus the field again.
                v.isFocusable = false
                v.isFocusableInTouchMode = true
                return true
            }
        }
        return false
    }

    // override IView
    override fun showPrice(fee: Int) {
        LogUtil.debug("fee: $fee")
        // The fee is in hundredths. 1234 shows as "12" and ".34"; 5 shows as "0" and ".05".
        payment_root_word.text = "${fee / 100}"
        payment_suffix.text = String.format(Locale.CHINA, ".%02d", fee % 100)
    }

    override fun showSerialNumber(text: String) {
        payment_serial_number.text = text
    }

    override fun showDiscountText(text: String) {
        payment_discount_edit_view.setText(text)
    }

    override fun showProgressDialog() {
        showBaseProgress()
    }

    override fun setProgressDialogText(text: String) {
        setBaseProgressDialogText(text)
    }

    override fun textIsChange(): Boolean = textChange

    override fun dismissProgressDialog() {
        dismissBaseProgress()
    }

    override fun getDiscountText(): String = payment_discount_edit_view.text.toString()  // 折扣码

    override fun displayWechat() {
        pay_checkbox_alipay.setBackgroundResource(NORMAL_ICON)
        pay_checkbox_wechat.setBackgroundResource(SELECTED_ICON)
    }

    override fun displayAliPay() {
        pay_checkbox_alipay.setBackgroundResource(SELECTED_ICON)
        pay_checkbox_wechat.setBackgroundResource(NORMAL_ICON)
    }

    override fun displayContinueToPay(actualPaidPrice: Int, preferentialPrice: Int) {
        // After this switch, Done no longer pays until new discount text is typed.
        textChange = false
        btn_payment_pay.text = "继续支付"
        payment_discount_edit_view.visibility = View.GONE
        payment_discount_layout.visibility = View.VISIBLE
        payment_should_pay_layout.visibility = View.VISIBLE
        payment_discount_root_word.text = String.format(Locale.getDefault(), "%d.", preferentialPrice / 100)
        payment_discount_suffix.text = String.format(Locale.getDefault(), "%02d", preferentialPrice % 100)
        // A zero or negative amount due shows as 0.00. For example, actual 1990 and preferential
        // 500 show as "19." "90" and "5." "00".
        val lastPrice = if (actualPaidPrice <= 0) 0 else actualPaidPrice
        payment_should_pay_root_word.text = String.format(Locale.getDefault(), "%d.", lastPrice / 100)
        payment_should_pay_suffix.text = String.format(Locale.CHINA, "%02d", lastPrice % 100)
        payment_root_word.setTextColor(Color.BLACK)
        payment_suffix.setTextColor(Color.BLACK)
    }

    override fun payDown() {
        // Once paid, the pay button is swapped for the detail button, so pay() can no longer be
        // tapped.
        btn_payment_pay.visibility = View.GONE
        payment_see_detail_btn.visibility = View.VISIBLE
    }
}
