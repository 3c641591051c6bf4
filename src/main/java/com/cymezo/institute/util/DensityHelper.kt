package com.cymezo.institute.util

import android.content.Context

/**
 * dp to pixels and the screen width. dp2px and dpToPx are the same.
 */
object DensityHelper {

    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun dp2px(context: Context, dp: Int): Int = dp2px(context, dp.toFloat())

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int = dp2px(context, dp)

    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = dp2px(context, dp.toFloat())

    @JvmStatic
    fun screenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
