/*
 * Shows a dialog whose edit box starts out holding the given code. On confirm it pulls a
 * six-character share code out of the typed text, hands it to the listener, empties the box and
 * closes. Input that yields no code shows a toast and leaves the dialog open. If setClickListener
 * was never called, a valid code is dropped without notice. Both buttons report the tap to the
 * analytics helper.
 */
package com.cymezo.group.uiComponent.dialog

import android.content.Context
import android.widget.EditText
import android.widget.TextView
import com.cymezo.institute.R
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.view.base.BaseDialog
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class GetterCommunityShareCodeDialog(context: Context, private val code: String) : BaseDialog(context) {

    private var getterCommunityShareCodeDialogListener: GetterCommunityShareCodeDialogListener? = null
    override fun getViewId(): Int {
        return R.layout.dialog_getter_group_id
    }

    /**
     * Returns null for null or blank text. Any other text of exactly six characters is returned as
     * is, with no check of its characters, so "ab 12 " passes.
     */
    private fun extractShareCode(
        string: String?
    ): String? {

        if (string.isNullOrBlank()) {
            return null
        }

        if (string.length == 6) {
            return string
        }

        // A shared text carries the code between the ∉ and ∋ markers
        if (string.contains("∉") && string.contains("∋")) {

            // Only the first ∉ and the first ∋ after it are used; "ab∉123456∋cd" gives start 3, end 9 and
            // "123456".
            val start = string.indexOf("∉") + 1
            val end = string.indexOf("∋", start)
            // When no ∋ follows the first ∉, as in "∋12∉34", end is -1. The empty text then fails
            // the length check and the method returns null.
            val codeText = if (end < 0) "" else string.substring(start, end)
            if (codeText.length == 6) {
                return codeText
            }
        }

        return null
    }

    override fun initUI() {
        findViewById<EditText>(R.id.edit_group_id).setText(code)

        findViewById<TextView>(R.id.close).setOnClickListener {
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        findViewById<TextView>(R.id.confirm).setOnClickListener {
            val codeEditText = findViewById<EditText>(R.id.edit_group_id)

            // This local code hides the constructor's code, which only prefills the box.
            val code = extractShareCode(codeEditText.text.toString())

            if (code == null) {
                ToastUtil.instance.show("请输入的正确的团体分享码!")
            } else {
                getterCommunityShareCodeDialogListener?.commit(
                    code
                )
                findViewById<EditText>(R.id.edit_group_id).setText("")
                dismiss()
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    fun setClickListener(getterCommunityShareCodeDialogListener: GetterCommunityShareCodeDialogListener) {
        this.getterCommunityShareCodeDialogListener = getterCommunityShareCodeDialogListener
    }

    interface GetterCommunityShareCodeDialogListener {
        fun commit(shareCode: String)
    }
}
