package com.cymezo.IDPhotoVerify.util

import android.content.Context
import android.view.Surface
import android.view.WindowManager

/**
 * dp to px for one context, and the display rotation in degrees.
 */
class DisplayUtil(private val context: Context) {

    fun dpToPx(dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    companion object {
        @JvmStatic
        fun dp2px(context: Context, dp: Int): Int = DisplayUtil(context).dpToPx(dp.toFloat())

        /** 0, 90, 180 or 270: how far the display is turned from its natural orientation. */
        @JvmStatic
        fun getDisplayRotation(context: Context): Int {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            return when (wm.defaultDisplay.rotation) {
                Surface.ROTATION_90 -> 90
                Surface.ROTATION_180 -> 180
                Surface.ROTATION_270 -> 270
                else -> 0
            }
        }
    }
}
