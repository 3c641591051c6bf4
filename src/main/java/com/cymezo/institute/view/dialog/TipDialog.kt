/*
 * Tip dialog on BaseDialog whose cancel button is hidden when the stored UserPrefs mode is 0, and
 * which reports cancel or commit to an optional CustomDialogListener. The cancel path also clears
 * the stored preferences, while commit only dismisses and notifies.
 */
package com.cymezo.institute.view.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.cymezo.institute.R
import com.cymezo.institute.util.UserPrefs
import com.cymezo.institute.view.base.BaseDialog

class TipDialog(context: Context) : BaseDialog(context) {
    private var customDialogListener: CustomDialogListener? = null

    override fun getViewId(): Int {
        return R.layout.dialog_tip
    }

    override fun initUI() {
        isShow()

        val userPrefs = UserPrefs(context!!)
        val mode = userPrefs.mode
        // 模式为 0 时不显示取消按钮
        if (mode.equals(0)) {
            val customDialogCancel = findViewById<TextView>(R.id.custom_dialog_cancel)
            customDialogCancel.setVisibility(View.GONE)
        }

        findViewById<TextView>(R.id.custom_dialog_cancel).setOnClickListener {
            dismiss()
            // clearData runs before cancel() is notified, and only on this path, never on commit.
            userPrefs.clearData()
            if (customDialogListener != null) {
                customDialogListener!!.cancel()
            }
        }

        findViewById<TextView>(R.id.custom_dialog_commit).setOnClickListener {
            dismiss()
            if (customDialogListener != null) {
                customDialogListener!!.commit()
            }
        }


    }

    interface CustomDialogListener {
        fun cancel()
        fun commit()
    }

    /**
     * Optional; when no listener is set, both buttons still dismiss the dialog.
     */
    fun setClickListener(customDialogListener: CustomDialogListener) {
        this.customDialogListener = customDialogListener
    }

}
