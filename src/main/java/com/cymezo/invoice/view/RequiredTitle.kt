/*
 * Marks a label as required by putting a red star in front of its text. The star is added in
 * setText, so text set from code and from the layout is marked the same way.
 */
package com.cymezo.invoice.view

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** The label of a required field: its text with a red "*" in front. */
class RequiredTitle @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    override fun setText(text: CharSequence?, type: BufferType?) {
        // Null text, or text that already starts with a star, is set unchanged, so setting it
        // again never adds a second star.
        if (text == null || text.startsWith("*")) {
            super.setText(text, type)
            return
        }
        val marked = SpannableString("*$text")
        // The span covers only index 0, the star, and leaves the rest of the label in its normal
        // colour.
        marked.setSpan(ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        super.setText(marked, BufferType.SPANNABLE)
    }
}
