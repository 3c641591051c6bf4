package com.cymezo.invoice.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.widget.Button
import com.cymezo.invoice.R
import com.lxj.xpopup.core.CenterPopupView

/**
 * Tells the user the invoice request was sent; its button runs the listener, closes the dialog and
 * leaves the issuing screen.
 */
@SuppressLint("ViewConstructor")
class RequestCommitDialog(private val activity: Activity) : CenterPopupView(activity) {

    private var listener: (() -> Unit)? = null

    fun setListener(block: () -> Unit) {
        listener = block
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_request_commit

    override fun onCreate() {
        super.onCreate()
        findViewById<Button>(R.id.btConfirm).setOnClickListener {
            listener?.invoke()
            dismiss()
            activity.finish()
        }
    }
}
