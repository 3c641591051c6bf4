package com.cymezo.invoice.activity

import android.app.Activity
import android.content.Intent
import java.lang.ref.WeakReference

/** What the invoice screens ask of the module: reissuing a failed invoice starts again from the order choice. */
object InvoiceCallbacks {
    private var current: WeakReference<Activity>? = null

    /** The invoice screen in front (set when it resumes). */
    internal fun attach(activity: Activity) {
        current = WeakReference(activity)
    }

    fun reissueInvoice() {
        val activity = current?.get() ?: return
        activity.startActivity(Intent(activity, ChooseOrderActivity::class.java))
        activity.finish()
    }
}
