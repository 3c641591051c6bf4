/*
 * Drives an order screen where the user picks normal or urgent service and a page count from 1 to
 * 100, sees a live total, enters contact details and chooses a region from a bottom popup. Click
 * handlers keep payType and pageNumber in the activity and recompute the price labels through
 * updatePrice and changePrice. The pay button checks the four input fields and passes them to
 * ComposingPresenter, which calls back through the IView methods to show the title, image,
 * progress and pay dialog. Contact fields are saved to SpTool in onStop and restored in onStart.
 */
package com.cymezo.IDPhotoVerify.main

import android.content.Context
import androidx.core.content.ContextCompat
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cymezo.IDPhotoVerify.R
import com.cymezo.IDPhotoVerify.base.BaseActivity
import com.cymezo.IDPhotoVerify.main.dialog.PayDialog
import com.cymezo.IDPhotoVerify.util.DisplayUtil
import com.cymezo.IDPhotoVerify.util.SpTool
import com.cymezo.IDPhotoVerify.util.ToastUtil
import com.cymezo.IDPhotoVerify.view.bottomLinkage.BottomLinkageView
import java.util.Locale

class ComposingActivity : BaseActivity(), View.OnClickListener, ComposingContract.IView, BottomLinkageView.OnConfirmClickListener {

    private lateinit var bottomLinkageView: BottomLinkageView
    private lateinit var composingPresenter: ComposingPresenter
    /**
     * Kept between 1 and 100 by the add and minus handlers and shown in iv_page_number.
     */
    private var pageNumber: Int = 1
    /**
     * 1 selects the normal price and 2 the urgent price; other code maps any other value to the
     * default of 15.
     */
    private var payType: Int = 1

    override fun showPayWayDialog() {
        // Looking the dialog up by tag first keeps repeated calls from stacking a second pay
        // dialog.
        val dialogFragment = supportFragmentManager.findFragmentByTag("pay_detail_dialog")
        if (null == dialogFragment) {
            val payDialog = PayDialog.newInstance()
            supportFragmentManager.beginTransaction().add(payDialog, "pay_detail_dialog").commit()
            payDialog.setOnPayDialogClickListener(object : PayDialog.OnPayDialogClickListener {
                override fun takePhotoAgain() {
                    payDialog.dismiss()
                    // Note the argument order here is payType then pageNumber, while directPay
                    // below takes pageNumber then payType.
                    composingPresenter.takeMore(payType, pageNumber)
                }

                override fun directToPay() {
                    payDialog.dismiss()
                    // The amount is rebuilt from the two bottom price labels, so "31" and ".50"
                    // are sent as "31.50"; changePrice must have run for these labels to hold the
                    // current total.
                    val tv1 = findViewById<TextView>(R.id.payment_root_word_bottom).text.toString()
                    val tv2 = findViewById<TextView>(R.id.payment_suffix_bottom).text.toString()
                    composingPresenter.directPay(pageNumber, payType, "$tv1$tv2")
                }
            })
        }
    }

    override fun showProgressDialog() {
        showBaseProgress()
    }

    override fun hideProgressDialog() {
        dismissBaseProgress()
    }

    override fun onClick(v: View?) {
        // Each branch updates state and then the labels; the urgent and normal branches also swap
        // the pressed and normal styling on both options so exactly one looks selected.
        when (v!!.id) {
            R.id.composing_tv_normal -> {
                payType = 1
                findViewById<TextView>(R.id.composing_tv_normal).setBackgroundResource(R.drawable.distribution_item_bg_pressed)
                findViewById<TextView>(R.id.composing_tv_urgent).setBackgroundResource(R.drawable.distribution_item_bg_normal)
                findViewById<TextView>(R.id.composing_tv_normal).setTextColor(ContextCompat.getColor(this, R.color.composing_item_text_pressed))
                findViewById<TextView>(R.id.composing_tv_urgent).setTextColor(ContextCompat.getColor(this, R.color.text_black_grey))

                val price = resources.getString(R.string.composing_pay_fifteen).toInt()
                changePrice(price)
            }
            R.id.composing_tv_urgent -> {
                payType = 2
                findViewById<TextView>(R.id.composing_tv_normal).setBackgroundResource(R.drawable.distribution_item_bg_normal)
                findViewById<TextView>(R.id.composing_tv_urgent).setBackgroundResource(R.drawable.distribution_item_bg_pressed)
                findViewById<TextView>(R.id.composing_tv_normal).setTextColor(ContextCompat.getColor(this, R.color.text_black_grey))
                findViewById<TextView>(R.id.composing_tv_urgent).setTextColor(ContextCompat.getColor(this, R.color.composing_item_text_pressed))

                val price = resources.getString(R.string.composing_pay_thirty).toInt()
                changePrice(price)
            }
            R.id.ib_add -> {
                // The increment comes first and is then clamped, so clicks at 100 leave the count
                // at 100.
                pageNumber++
                if (pageNumber >= 100) {
                    pageNumber = 100
                }
                val textView = findViewById<TextView>(R.id.iv_page_number)
                textView.text = pageNumber.toString()
                updatePrice()

            }
            R.id.ib_minus -> {
                pageNumber--
                if (pageNumber <= 1) {
                    pageNumber = 1
                }
                val textView = findViewById<TextView>(R.id.iv_page_number)
                textView.text = pageNumber.toString()
                updatePrice()
            }
        }
    }


    /**
     * Reads the unit price for the current payType and falls back to 15 if payType is neither 1
     * nor 2.
     */
    private fun updatePrice() {
        var price = 15
        when (payType) {
            1 -> price = resources.getString(R.string.composing_pay_fifteen).toInt()
            2 -> price = resources.getString(R.string.composing_pay_thirty).toInt()
        }
        changePrice(price)
    }

    private fun changePrice(price: Int) {
        // Multi-page orders get 70 percent of the full total. With pageNumber 3 and a price of 15,
        // the total is 45, which becomes 31.5, so the labels show "31" and ".50". With one page
        // and a price of 15, they show "15" and ".00".
        var payMoney = (pageNumber * price).toFloat()
        if (pageNumber > 1) {
            payMoney *= 0.7F
        }
        findViewById<TextView>(R.id.payment_root_word).text = "${payMoney.toInt()}"
        findViewById<TextView>(R.id.payment_root_word_bottom).text = "${payMoney.toInt()}"
        // The fraction is taken from the float as hundredths, so 31.5 gives 3150 % 100, which is
        // 50.
        findViewById<TextView>(R.id.payment_suffix).text = String.format(Locale.getDefault(), ".%02d", (payMoney * 100 % 100).toInt())
        findViewById<TextView>(R.id.payment_suffix_bottom).text = String.format(Locale.getDefault(), ".%02d", (payMoney * 100 % 100).toInt())
    }

    /**
     * Called when the picker is confirmed. It fills the region, closes the popup and moves focus
     * to the detail address so typing can continue.
     */
    override fun onClickComplete(address: String?) {
        findViewById<EditText>(R.id.composing_address_edit_text).setText(address)
        bottomLinkageView.dismiss()
        findViewById<EditText>(R.id.composing_address_detail).requestFocus()
    }

    /**
     * Updates the region text while the user is still choosing and leaves the popup open.
     */
    override fun onAddressSelected(address: String?) {
        findViewById<EditText>(R.id.composing_address_edit_text).setText(address)
    }

    override fun showComposingTitle(title: String) {
        findViewById<TextView>(R.id.composing_title).text = title
    }

    override fun showComposingImage(url: String) {
        Glide.with(this@ComposingActivity)
                .asBitmap()
                .load("http://api.backend.example/" + url)
                .thumbnail(0.2f)
                .override(DisplayUtil.dp2px(this@ComposingActivity, 180), DisplayUtil.dp2px(this@ComposingActivity, 120))
                .centerCrop()
                .into(findViewById<ImageView>(R.id.composing_image))
    }

    override fun getView(): Int {
        return R.layout.activity_composing
    }

    /**
     * Left empty because the presenter is built in initEvent instead.
     */
    override fun setPresenter(presenter: ComposingPresenter) {

    }

    override fun initUI() {
        // Must exist before the address field's click listener in initEvent and the editor action
        // below can open it.
        bottomLinkageView = BottomLinkageView(this).apply { setOnConfirmClickListener(this@ComposingActivity) }
        // Returning true consumes every editor action. The NEXT action from the phone field opens
        // the region picker instead of moving focus, and hides the keyboard.
        findViewById<EditText>(R.id.composing_contact_photo).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                bottomLinkageView.showAtLocation(findViewById<RelativeLayout>(R.id.composing_root), Gravity.BOTTOM, 0, 0)
                hideInput(findViewById<EditText>(R.id.composing_contact_photo))
            }
            true
        }

        // Touches anywhere on the option row are forwarded to its text view, so tapping the row
        // triggers that text view's click handler in onClick.
        findViewById<LinearLayout>(R.id.ll_urgent).setOnTouchListener { _, event -> findViewById<TextView>(R.id.composing_tv_urgent).dispatchTouchEvent(event) }
        findViewById<LinearLayout>(R.id.ll_normal).setOnTouchListener { _, event -> findViewById<TextView>(R.id.composing_tv_normal).dispatchTouchEvent(event) }
        findViewById<TextView>(R.id.iv_page_number).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                ToastUtil.debug("before:${s.toString()}")
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                ToastUtil.debug("on:${s.toString()}")
            }

            override fun afterTextChanged(s: Editable) {
                ToastUtil.debug("after:${s.toString()}")
                // Enables or disables the buttons at the limits. At 1 only minus is greyed out and
                // at 100 only add is. Any value in between restores both, which covers stepping
                // back from either end.
                val num = s.toString().toInt()
                when {
                    num <= 1 -> {
                        findViewById<ImageButton>(R.id.ib_minus).background = resources.getDrawable(R.mipmap.minus_dis)
                        findViewById<ImageButton>(R.id.ib_minus).isClickable = false
                    }
                    num >= 100 -> {
                        findViewById<ImageButton>(R.id.ib_add).isClickable = false
                        findViewById<ImageButton>(R.id.ib_add).background = resources.getDrawable(R.mipmap.add_dis)
                    }
                    else -> {
                        findViewById<ImageButton>(R.id.ib_add).isClickable = true
                        findViewById<ImageButton>(R.id.ib_minus).isClickable = true
                        findViewById<ImageButton>(R.id.ib_add).background = resources.getDrawable(R.mipmap.add_nor)
                        findViewById<ImageButton>(R.id.ib_minus).background = resources.getDrawable(R.mipmap.minus_nor)
                    }
                }


            }
        })
        findViewById<TextView>(R.id.composing_tv_urgent).setOnClickListener(this@ComposingActivity)
        findViewById<TextView>(R.id.composing_tv_normal).setOnClickListener(this@ComposingActivity)
        findViewById<ImageButton>(R.id.ib_add).setOnClickListener(this@ComposingActivity)
        findViewById<ImageButton>(R.id.ib_minus).setOnClickListener(this@ComposingActivity)
    }

    override fun initEvent() {
        // The presenter is created here. The pay dialog callbacks and onDestroy depend on it, so
        // initEvent has to run before either of them.
        composingPresenter = ComposingPresenter(this)
        findViewById<LinearLayout>(R.id.ll_express_detail).setOnClickListener { composingPresenter.expressDetail() }
        findViewById<EditText>(R.id.composing_address_edit_text).setOnClickListener { view ->
            bottomLinkageView.showAtLocation(findViewById<RelativeLayout>(R.id.composing_root), Gravity.BOTTOM, 0, 0)
            hideInput(view)
        }
        // Fields are checked in a fixed order, and the first empty one shows its toast and stops.
        // The presenter only receives the order once all four are filled.
        findViewById<TextView>(R.id.composing_pay_button).setOnClickListener {
            val editText = findViewById<EditText>(R.id.composing_contact_photo)
            if ("" == editText.text.toString()) {
                ToastUtil.show("请输入联系方式")
                return@setOnClickListener
            }
            val composingContactName = findViewById<EditText>(R.id.composing_contact_name)
            if ("" == composingContactName.text.toString()) {
                ToastUtil.show("请输入联系人姓名")
                return@setOnClickListener
            }

            val composingPickUpRegion = findViewById<EditText>(R.id.composing_address_edit_text)
            if ("" == composingPickUpRegion.text.toString()) {
                ToastUtil.show("请选择省市区")
                return@setOnClickListener
            }

            val composingDetailAddress = findViewById<EditText>(R.id.composing_address_detail)
            if ("" == composingDetailAddress.text.toString()) {
                ToastUtil.show("请输入详细联系方式")
                return@setOnClickListener
            }
            composingPresenter.confirmOrder(composingContactName.text.toString(),
                    editText.text.toString(),
                    composingPickUpRegion.text.toString(),
                    composingDetailAddress.text.toString())
        }
    }

    override fun onStart() {
        super.onStart()
        // Saved values are applied only when they are not empty, so blank preferences do not clear
        // what the layout already holds.
        val allPreferences = SpTool(this).composingInfo
        val name = allPreferences["name"]
        val phone = allPreferences["phone"]
        val address = allPreferences["address"]
        if (!TextUtils.isEmpty(name)) {
            findViewById<EditText>(R.id.composing_contact_name).setText(name)
        }
        if (!TextUtils.isEmpty(phone)) {
            findViewById<EditText>(R.id.composing_contact_photo).setText(phone)
        }
        if (!TextUtils.isEmpty(address)) {
            findViewById<EditText>(R.id.composing_address_detail).setText(address)
        }
    }

    override fun onStop() {
        super.onStop()
        // Values are saved on every stop, even when they are empty, and onStart reads them back.
        val name = findViewById<EditText>(R.id.composing_contact_name).text.toString()
        val phone = findViewById<EditText>(R.id.composing_contact_photo).text.toString()
        val address = findViewById<EditText>(R.id.composing_address_detail).text.toString()
        SpTool(this).putComposingInfo(name, phone, address)
    }

    override fun onDestroy() {
        super.onDestroy()
        // composingPresenter must already be set by initEvent by then, or lateinit throws.
        composingPresenter.unSubscribe()
    }

    private fun hideInput(v: View) {
        // The keyboard is closed through the window token of the given view.
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(v.windowToken, 0)
    }
}
