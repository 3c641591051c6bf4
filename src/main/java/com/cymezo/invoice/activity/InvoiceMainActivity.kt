package com.cymezo.invoice.activity

import android.content.Intent
import android.widget.Button
import com.cymezo.invoice.R
import com.cymezo.invoice.net.appKey
import com.cymezo.invoice.net.appVersion
import com.cymezo.invoice.net.channel
import com.cymezo.invoice.net.userKey

/**
 * Entry of the invoice module. The host passes appKey, userKey, appVersion and channel, which every
 * invoice request sends as headers; from here the user issues an invoice or looks at past ones.
 */
class InvoiceMainActivity : BaseInvoiceActivity() {

    override fun contentViewId(): Int = R.layout.activity_invoice_main

    override fun initUI() {
        super.initUI()
        intent.getStringExtra("appKey")?.let { appKey = it }
        intent.getStringExtra("userKey")?.let { userKey = it }
        intent.getStringExtra("appVersion")?.let { appVersion = it }
        intent.getStringExtra("channel")?.let { channel = it }
    }

    override fun initEvent() {
        super.initEvent()
        findViewById<Button>(R.id.btIssueInvoice).onClickListener {
            startActivity(Intent(this, ChooseOrderActivity::class.java))
        }
        findViewById<Button>(R.id.btInvoiceRecord).onClickListener {
            startActivity(Intent(this, InvoiceRecordActivity::class.java))
        }
    }
}
