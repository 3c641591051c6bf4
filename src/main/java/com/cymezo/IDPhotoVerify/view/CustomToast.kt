/*
 * Shows a two-line message as a toast in the middle of the screen, using an inflated layout whose
 * two text views get the given lines. The Toast is fully built in the constructor, so makeText
 * only wraps the constructor. Each call to show() reuses that same Toast.
 */
package com.cymezo.IDPhotoVerify.view

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.cymezo.IDPhotoVerify.R

class CustomToast(context: Context, firstLine: CharSequence, secondLine: CharSequence,
                  duration: Int) {

    private val toast: Toast?

    init {
        // The layout is inflated with a null parent because the view is handed to the Toast rather
        // than added to a view hierarchy.
        val layout = LayoutInflater.from(context).inflate(R.layout.custom_toast_layout, null)
        val firstLineTv = layout.findViewById<View>(R.id.custom_toast_first_line_tv) as TextView
        val secondLineTv = layout.findViewById<View>(R.id.custom_toast_second_line_tv) as TextView
        firstLineTv.text = firstLine
        secondLineTv.text = secondLine

        toast = Toast(context)
        toast.duration = duration
        toast.view = layout
        toast.setGravity(Gravity.CENTER, 0, 0)
    }

    fun show() {
        toast?.show()
    }

    companion object {

        @JvmStatic
        fun makeText(context: Context, firstLine: CharSequence, secondLine: CharSequence,
                     duration: Int): CustomToast {
            return CustomToast(context, firstLine, secondLine, duration)
        }
    }
}
