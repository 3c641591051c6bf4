/*
 * Shows the user's invoice records as a list and lets them act on each one according to its state.
 * The view model's record data fills the adapter, and each row shows its amount, title, number,
 * time and status. A row click opens the detail screen for that invoice. Issued rows offer an
 * email resend whose outcome comes back through resendResult as a toast. Failed rows show the
 * failure note, and confirming it restarts order selection. Both observers are attached in
 * dataProcessing before fetchRecord is called.
 */
package com.cymezo.invoice.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.cymezo.invoice.R
import com.cymezo.invoice.adapter.BaseAdapter
import com.cymezo.invoice.net.model.Invoice
import com.cymezo.invoice.vmodel.InvoiceRecordViewModel
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.lxj.xpopup.interfaces.OnInputConfirmListener
import kotlinx.android.synthetic.main.activity_invoice_record.*

@SuppressLint("SetTextI18n")
class InvoiceRecordActivity : BaseInvoiceActivity() {
    private val model: InvoiceRecordViewModel by viewModels()
    private val adapter: BaseAdapter<Invoice.DataBean> by lazy {
        newAdapter<Invoice.DataBean>(R.layout.item_invoice_record) { item, data, _ ->
            item.findViewById<TextView>(R.id.tvPrice).text = "金额：${data.fee / 100.0}元"
            item.findViewById<TextView>(R.id.tvHeader).text = "抬头：${data.rise_name}"
            item.findViewById<TextView>(R.id.tvNumber).text = "发票编号：${data.invoice_id}"
            item.findViewById<TextView>(R.id.tvTime).text = "开票时间：${getFormatTime(data.create_time)}"

            // 0: issuing, 1: issued, 2: failed
            when (data.state) {
                0 -> {
                    item.findViewById<TextView>(R.id.tvStatus).apply {
                        text = "开票中"
                        setTextColor(Color.parseColor("#FF6A6A"))
                    }
                    // While an invoice is still being issued there is nothing to resend or
                    // explain, so the action button is hidden.
                    item.findViewById<TextView>(R.id.button).apply {
                        visibility = View.GONE
                    }
                }
                1 -> {
                    item.findViewById<TextView>(R.id.tvStatus).apply {
                        text = "开票成功"
                        setTextColor(Color.parseColor("#48A600"))
                    }
                    item.findViewById<TextView>(R.id.button).apply {
                        visibility = View.VISIBLE
                        text = "重新发送"
                        onClickListener {
                            // The stored email is handed to the dialog as prefilled input, so the
                            // user can resend to the same address or edit it.
                            showResend(data.invoice_id, data.email)
                        }
                    }
                }
                2 -> {
                    item.findViewById<TextView>(R.id.tvStatus).apply {
                        text = "开票失败"
                        setTextColor(Color.parseColor("#333333"))
                    }
                    item.findViewById<TextView>(R.id.button).apply {
                        visibility = View.VISIBLE
                        text = "查看原因"
                        onClickListener {
                            // The remark may be null; it becomes the dialog's message text.
                            showInvoiceFailDialog(data.remark)
                        }
                    }
                }
            }
        }
    }

    override fun initUI() {
        super.initUI()

        rvRecord.adapter = adapter
    }

    override fun contentViewId(): Int = R.layout.activity_invoice_record


    override fun initEvent() {
        super.initEvent()

        // Only invoice_id is passed, under the key "invoice_id", so the detail screen must load
        // the rest itself.
        adapter.setOnItemClickListener { _, _, item ->
            val intent = Intent(this, InvoiceDetailsActivity::class.java)
            intent.putExtra("invoice_id", item.invoice_id)
            startActivity(intent)
        }
    }

    override fun dataProcessing() {
        super.dataProcessing()

        model.record.observe(this, Observer {
            // A failed fetch is ignored here, with no message and no change to the list.
            if (it.isSuccess) {
                // On a null or empty list the empty layout is shown and the adapter keeps whatever
                // data it already had.
                if (it.data.isNullOrEmpty()) {
                    layoutEmpty.visibility = View.VISIBLE
                } else {
                    layoutEmpty.visibility = View.GONE
                    adapter.data = it.data
                }
            }
        })

        model.resendResult.observe(this, Observer {
            if (it.isSuccess) {
                Toast.makeText(this, "已发送到指定邮箱", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "发送失败，请重试", Toast.LENGTH_SHORT).show()
            }
        })

        // The fetch comes last so both observers are already attached when results are posted.
        model.fetchRecord()
    }

    private fun showInvoiceFailDialog(note: String?) {
        XPopup.Builder(this)
            .asConfirm("开票失败", note, object : OnConfirmListener {
                override fun onConfirm() {
                    startActivity(Intent(this@InvoiceRecordActivity, ChooseOrderActivity::class.java))
                    // Finishing here means Back from the order screen does not return to this
                    // list.
                    finish()
                }
            })
            .bindLayout(R.layout.dialog_invoice_fail)
            .show()
    }

    private fun showResend(id: String, resetText: String?) {
        XPopup.Builder(this)
            .asInputConfirm("请填写邮箱地址", null, resetText, "输入邮箱", object : OnInputConfirmListener {
                override fun onConfirm(s: String) {
                    model.resendEmail(id, s)
                }
            })
            .bindLayout(R.layout.dialog_input_email)
            .show()
    }

}
