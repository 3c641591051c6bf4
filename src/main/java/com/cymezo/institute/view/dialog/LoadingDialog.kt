/*
 * Shows a loading dialog with an animated image loaded by Glide in a fixed 156 by 110 dp window
 * with a transparent background. show() is skipped when the activity is already destroyed. The
 * back-cancel and outside-touch flags are turned off when it shows. Five seconds later the dialog
 * becomes cancellable again if it is still up. delayDismiss lets callers close it after a chosen
 * delay.
 */
package com.cymezo.institute.view.dialog

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import com.cymezo.institute.R
import com.cymezo.institute.util.dp
import com.cymezo.institute.util.handler

class LoadingDialog(private val activity: Activity) : AlertDialog(activity) {
    /**
     * Inflated once per dialog and set as its content in init, so every show() finds ivLoading in
     * this same view.
     */
    private val rootView: View = View.inflate(activity, R.layout.dialog_loading, null)

    init {
        setView(rootView)
    }

    fun delayDismiss(time: Long) {
        // Runs after `time` milliseconds; the isShowing check makes it do nothing if the dialog
        // was already closed by then.
        handler.postDelayed({
            if (isShowing)cancel()
        },time)
    }
    override fun show() {
        try {
            // A dialog cannot be shown over a destroyed activity, so the call returns without
            // showing anything.
            if (activity.isDestroyed) {
                return
            }
            super.show()

            setCancelable(false)
            setCanceledOnTouchOutside(false)
            val loading = rootView.findViewById<ImageView>(R.id.ivLoading)

            // Runs after super.show() so the window attributes are applied to the dialog that is
            // now showing.
            window?.let {
                it.setBackgroundDrawable(ColorDrawable(0x00000000))
                val params = it.attributes
                params.width = dp(156F).toInt()
                params.height = dp(110F).toInt()
                it.attributes = params
            }

            Glide.with(activity).load(R.drawable.loading).into(loading)
            // 5 秒后允许用户手动取消
            handler.postDelayed({
                if (isShowing) {
                    setCancelable(true)
                }
            }, 5000)
        } catch (e: Exception) {
        }

    }
}
