/*
 * Shows an order's price, details and delivery state through ComposingInfoPresenter. initEvent
 * builds the presenter with this view and asks it for the order detail. The presenter answers
 * through the IView callbacks for progress, price, order detail and delivery tip. A tap on the
 * delivery number asks the presenter to copy it, and getTextString exposes that text. onStop
 * unsubscribes the presenter, and a back press notifies it before the activity closes.
 */
package com.cymezo.IDPhotoVerify.main

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.cymezo.IDPhotoVerify.R
import com.cymezo.IDPhotoVerify.base.BaseActivity
import com.cymezo.IDPhotoVerify.model.OrderDetail
import java.util.Locale

class ComposingInfoActivity : BaseActivity(), ComposingInfoContract.IView {

    override fun showProgressDialog() {
        showBaseProgress()
    }

    override fun hideProgressDialog() {
        dismissBaseProgress()
    }

    override fun setPrice(price: Float) {
        // toInt truncates, so 12.5 shows "12" here.
        findViewById<TextView>(R.id.payment_root_word).text  = price.toInt().toString()
        // The cents come from (100 * price) % 100, so 12.5 gives 1250 % 100 = 50 and shows ".50".
        findViewById<TextView>(R.id.payment_suffix).text = String.format(Locale.CHINA, ".%02d", (100 * price % 100).toInt())
    }

    override fun showOrderDetail(orderDetail: OrderDetail) {
        // A null or empty serial number leaves every field and visibility as it was.
        if (!orderDetail.serial_number.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_serial_number).text = orderDetail.serial_number
            findViewById<TextView>(R.id.tv_page_number).text = orderDetail.print_number
            findViewById<TextView>(R.id.tv_consignee_name).text = orderDetail.consignee_name
            findViewById<TextView>(R.id.tv_consignee_phone).text = orderDetail.consignee_phone
            findViewById<TextView>(R.id.tv_consignee_address).text = orderDetail.consignee_addr
            findViewById<TextView>(R.id.tv_delivery_state).text = orderDetail.express_status
            //物流公司和物流单号为空时 隐藏
            if (orderDetail.isDelivery_companyEmpty) {
                findViewById<RelativeLayout>(R.id.rl_delivery_layout).visibility = View.GONE
                findViewById<View>(R.id.v_company_line).visibility = View.GONE
            } else {
                findViewById<RelativeLayout>(R.id.rl_delivery_layout).visibility = View.VISIBLE
                findViewById<View>(R.id.v_company_line).visibility = View.VISIBLE
            }
            findViewById<TextView>(R.id.tv_delivery_company).text = orderDetail.express_company
            // The number row works the same way: it is hidden or shown, but its text is always
            // set.
            if (orderDetail.isDelivery_numberEmpty) {
                findViewById<LinearLayout>(R.id.ll_delivery_number).visibility = View.GONE
                findViewById<View>(R.id.v_number_line).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.ll_delivery_number).visibility = View.VISIBLE
                findViewById<View>(R.id.v_number_line).visibility = View.VISIBLE
            }
            findViewById<TextView>(R.id.tv_delivery_number).text = orderDetail.express_number
        }
    }

    override fun showDeliveryTip(text: String) {
        findViewById<TextView>(R.id.delivery_send_tip).visibility = View.VISIBLE
        findViewById<TextView>(R.id.delivery_send_tip).text = text
    }

    override fun hideDeliveryTip() {
        findViewById<TextView>(R.id.delivery_send_tip).visibility = View.GONE
    }

    override fun getTextString(): String {
        // Returns the delivery number last set by showOrderDetail, or the layout's own text if
        // none was set.
        return findViewById<TextView>(R.id.tv_delivery_number).text.toString()
    }

    override fun getView(): Int {
        return R.layout.activity_composing_info
    }

    override fun onStop() {
        super.onStop()
        // This needs initEvent to have set the lateinit presenter first, or it throws
        // UninitializedPropertyAccessException.
        composingInfoPresenter.unSubscribe()
    }

    /**
     * Set only in initEvent, not through setPresenter.
     */
    private lateinit var composingInfoPresenter: ComposingInfoPresenter

    /**
     * The argument is ignored; the presenter in use is the one initEvent builds.
     */
    override fun setPresenter(presenter: ComposingInfoPresenter) {
    }

    override fun initUI() {
    }

    override fun initEvent() {
        composingInfoPresenter = ComposingInfoPresenter(mView = this)
        composingInfoPresenter.getOrderDetail()
        findViewById<TextView>(R.id.tv_delivery_number).setOnClickListener {
            composingInfoPresenter.copyCode()
        }
    }

    override fun onBackPressed() {
        // The presenter is told before super.onBackPressed, which closes the activity.
        composingInfoPresenter.backWardEvent()
        super.onBackPressed()
    }
}
