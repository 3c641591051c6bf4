/*
 * Shows a share code wrapped in a longer share text and lets the user copy that text to the
 * clipboard. initUI builds shareString from shareCode, shows it and wires the views. shareCode()
 * copies whatever shareString holds at that moment, so it depends on initUI having filled it
 * first.
 */
package com.cymezo.group.uiComponent.dialog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.cymezo.institute.R
import com.cymezo.institute.util.AppMarketHelper
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.view.base.BaseDialog

class ShareCodeDialog(context : Context, private val shareCode: String): BaseDialog(context)  {

    /**
     * Written by initUI and read by shareCode(), which copies it unchanged.
     */
    private var shareString: String = ""

    /**
     * Puts shareString on the clipboard as plain text, then confirms twice: once with a toast and
     * once through AppMarketHelper.showCopySuccess.
     */
    private fun shareCode(){
        val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cmb.setPrimaryClip(ClipData.newPlainText("口令：", shareString))
        ToastUtil.showToast("分享口令已复制成功")
        AppMarketHelper.showCopySuccess(context)
    }

    override fun initUI() {
        // The template has a single %s, which is replaced by shareCode; the rest is copied
        // verbatim.
        shareString = java.lang.String.format("fu致这行话✔∴∉%s∋∵✔转移至\uD83D\uDC49yanjiu院\u0430ρρ\uD83D\uDC48；加→入ww團→體，shang傳599₳證件照", shareCode)
        rootView.findViewById<TextView>(R.id.share_code).text = shareString

        // A long press closes the dialog and then copies; returning true consumes the press. The
        // share button below copies without closing.
        rootView.findViewById<TextView>(R.id.share_code).setOnLongClickListener {
            dismiss()
            shareCode()
            return@setOnLongClickListener true
        }
        rootView.findViewById<ImageView>(R.id.close).setOnClickListener {
            dismiss()
        }
        rootView.findViewById<Button>(R.id.button_share).setOnClickListener {
            shareCode()
        }
    }

    override fun getViewId(): Int {
        return R.layout.dialog_share_code_dialog
    }
}
