/*
 * Shows a privacy-consent dialog whose text holds two clickable links, and forwards link, agree
 * and disagree taps to an optional OnPrivacyClickListener. The listener is read at tap time, so it
 * can be set after the dialog is built. With no listener set, taps do nothing except agree, which
 * still dismisses.
 */
package com.cymezo.institute.view.dialog

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cymezo.institute.R
import com.cymezo.institute.view.base.BaseDialog

class PrivacyDialog(context: Context) : BaseDialog(context) {

    interface OnPrivacyClickListener {
        fun disagree()
        fun agree()
        fun url()
    }

    private var onPrivacyClickListener: OnPrivacyClickListener? = null
    /**
     * Resolved lazily from the dialog's context. Both link spans paint with this colour.
     */
    private val themeColor by lazy {
        ContextCompat.getColor(context, R.color.themeButtonColor)
    }

    override fun getViewId() = R.layout.dialog_privacy

    override fun initEvent() {
        findViewById<TextView>(R.id.disagree).setOnClickListener {
            // Disagree does not dismiss, so the listener decides whether the dialog closes.
            onPrivacyClickListener?.disagree()
        }

        findViewById<TextView>(R.id.agree).setOnClickListener {
            // Dismisses before notifying, so agree() runs with the dialog already closing.
            dismiss()
            onPrivacyClickListener?.agree()
        }
    }

    override fun initUI() {
        val spanString =
            SpannableStringBuilder("       亲爱的用户您好!我们非常重视您的个人信息和隐私保护，为了方便您了解相关内容，我们将通过《隐私协议》向您说明。请您在使用产品前仔细阅读《隐私协议》了解详细信息。 如您同意，请点击”同意并继续“开始接受我们的服务。")
        // Each span range is fixed character offsets into the literal above, with the end
        // excluded. Any edit to the text must move both ranges.
        spanString.setSpan(PrivacyLinkSpan(), 50, 56, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanString.setSpan(PrivacyLinkSpan(), 73, 79, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // LinkMovementMethod is what makes the ClickableSpans react to taps. Without it they only
        // change colour.
        findViewById<TextView>(R.id.privacy).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.privacy).text = spanString
    }

    fun setOnPrivacyClickListener(onPrivacyClickListener: OnPrivacyClickListener) {
        this.onPrivacyClickListener = onPrivacyClickListener
    }

    private inner class PrivacyLinkSpan : ClickableSpan() {
        override fun onClick(widget: View) {
            onPrivacyClickListener?.url()
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = themeColor
            // Replaces the default link style with the theme colour and no underline.
            ds.isUnderlineText = false
        }
    }
}
