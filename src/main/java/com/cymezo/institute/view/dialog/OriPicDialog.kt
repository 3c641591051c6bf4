/*
 * Shows a centered notice whose text is filled from two strings in px, with a close button that
 * dismisses it.
 */
package com.cymezo.institute.view.dialog

import android.content.Context
import android.widget.Button
import android.widget.TextView
import com.cymezo.institute.R
import com.lxj.xpopup.core.CenterPopupView

class OriPicDialog(context: Context) : CenterPopupView(context) {
    /**
     * Set px before onCreate runs; its first two entries fill the note's format arguments.
     */
    var px: List<String>? = null
    override fun onCreate() {
        super.onCreate()
        // If px is null, both format arguments are null; a list with fewer than two entries throws
        // here.
        findViewById<TextView>(R.id.tvNote).text = context.getString(R.string.ori_pic_note, px?.get(0), px?.get(1))
        findViewById<Button>(R.id.btClose).setOnClickListener {
            dismiss()
        }
    }

    override fun getImplLayoutId() = R.layout.dialog_ori_pic
}
