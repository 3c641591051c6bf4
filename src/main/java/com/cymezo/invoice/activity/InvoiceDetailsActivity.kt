/*
 * Shows one invoice, picked by the "invoice_id" intent extra, and lets the user act on it. initUI
 * reads the id and closes the screen when it is absent; dataProcessing later uses it non-null.
 * Observers on the view model's error, invoice and resendResult feed retries, the text fields and
 * toasts. The invoice's state decides whether the commit button resends the email through an input
 * dialog or starts a reissue.
 */
package com.cymezo.invoice.activity

import android.annotation.SuppressLint
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import com.cymezo.invoice.R
import com.cymezo.invoice.net.model.Invoice
import com.cymezo.invoice.vmodel.InvoiceDetailsViewModel
import com.lxj.xpopup.XPopup

class InvoiceDetailsActivity : BaseInvoiceActivity() {

    private var invoiceId: String? = null
    private val model: InvoiceDetailsViewModel by viewModels()
    override fun initUI() {
        super.initUI()
        invoiceId = intent.getStringExtra("invoice_id")
        if (invoiceId == null) {
            finish()
        }
    }

    override fun contentViewId(): Int {
        return R.layout.activity_invoice_details
    }

    override fun dataProcessing() {
        super.dataProcessing()
        // On an error, request the invoice details again (once; a second error is shown)
        var retried = false
        model.error.observe(this) {
            // Once the single retry is used, every later error is toasted, with the default
            // timeout text when the message is null.
            if (retried) return@observe Toast.makeText(this, it ?: "网络超时", Toast.LENGTH_SHORT).show()
            retried = true
            model.getDetails(invoiceId!!)
        }
        model.invoice.observe(this) {
            // Only a successful response with non-null data fills the views; failed responses are
            // ignored here.
            it.takeIf { it.isSuccess() }?.data?.run {
                fillText(this)
            }
        }
        model.resendResult.observe(this) {
            Toast.makeText(this, if (it.isSuccess) "已发送到指定邮箱" else it.error ?: "发送失败", Toast.LENGTH_SHORT).show()
        }
        model.getDetails(invoiceId!!)

    }

    @SuppressLint("SetTextI18n")
    private fun fillText(data: Invoice.DataBean) {
        // fee is divided by 100 before showing, so a fee of 1250 reads as 12.5 followed by the
        // yuan sign.
        findViewById<TextView>(R.id.tvPrice).text = "${data.fee.toDouble() / 100}元"
        findViewById<TextView>(R.id.tvCompanyName).text = data.rise_name
        findViewById<TextView>(R.id.tvBank).text = data.bank_name
        findViewById<TextView>(R.id.tvBankAccount).text = data.bank_id?.addSpace()
        findViewById<TextView>(R.id.tvPhone).text = data.company_phone?.addSpace()

        // rise_type 0 selects the enterprise labels; any other value selects the personal or
        // non-enterprise ones.
        findViewById<TextView>(R.id.tvTitleType).text =
            if (data.rise_type == 0) "企业单位" else "个人/非企业单位"

        findViewById<TextView>(R.id.tvCompanyNameTitle).text =
            if (data.rise_type == 0) "公司名称" else "抬头名称"

        findViewById<TextView>(R.id.tvCompanyAddress).text = data.address
        findViewById<TextView>(R.id.tvCompanyTaxNumber).text = data.rise_key?.addSpace()

        findViewById<TextView>(R.id.tvEmail).text = data.email

        // Only states 1 and 2 configure the button; any other state leaves it as the layout
        // defines it.
        when (data.state) {
            1 -> {
                findViewById<Button>(R.id.btCommit).visibility = View.VISIBLE
                findViewById<Button>(R.id.btCommit).text = "重新发送到邮箱"
                findViewById<Button>(R.id.btCommit).onClickListener {
                    showResend(data.invoice_id, data.email)
                }
            }
            2 -> {
                findViewById<Button>(R.id.btCommit).visibility = View.VISIBLE
                findViewById<Button>(R.id.btCommit).text = "重新开票"
                findViewById<Button>(R.id.btCommit).onClickListener {
                    InvoiceCallbacks.reissueInvoice()
                }
            }
        }


    }

    /**
     * The dialog is prefilled with the invoice's email; the confirmed text goes to resendEmail,
     * whose outcome is toasted by the resendResult observer.
     */
    private fun showResend(id: String, email: String?) {
        XPopup.Builder(this).asInputConfirm("请填写邮箱地址", null, email, "输入邮箱",
            { text -> model.resendEmail(id, text) }
        ).bindLayout(R.layout.dialog_input_email).show()
    }
}
