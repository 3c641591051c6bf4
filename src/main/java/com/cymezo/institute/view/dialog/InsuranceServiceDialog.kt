package com.cymezo.institute.view.dialog

import android.content.Context
import android.widget.Button
import android.widget.ImageView
import com.cymezo.institute.R
import com.cymezo.institute.view.base.BaseDialog

/**
 * The insurance service agreement; agreeing calls the listener (which turns the service on).
 */
class InsuranceServiceDialog(context: Context) : BaseDialog(context) {

    private var listener: (() -> Unit)? = null

    fun setListener(listener: () -> Unit) {
        this.listener = listener
    }

    override fun getViewId(): Int = R.layout.dialog_insurance_service

    override fun initEvent() {
        findViewById<ImageView>(R.id.iv_insurance_close).setOnClickListener { dismiss() }
        findViewById<Button>(R.id.bt_insurance_agree).setOnClickListener {
            dismiss()
            listener?.invoke()
        }
    }
}
