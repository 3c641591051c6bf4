/*
 * Converts dp to pixels with the current display density, and reports the screen size and
 * height-to-width ratio from display metrics.
 */
package com.cymezo.IDPhotoVerify.util

import android.content.Context
import android.graphics.Point

class DensityTool(private val context: Context) {

    /**
     * 根据手机的分辨率从 dp(像素) 的单位 转成为 px(像素)
     */
    fun dip2px(dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 9dp at density 1.5 gives
        // 13.5 + 0.5, which becomes 14.
        return (dpValue * scale + 0.5f).toInt()
    }

    companion object {
        /**
         * 获取屏幕分辨率
         * 返回 x: 宽度 Width
         * 返回 y: 高度 height
         */
        fun getScreenMetrics(ct: Context): Point {
            val dm = ct.resources.displayMetrics
            val w_screen = dm.widthPixels
            val h_screen = dm.heightPixels
            return Point(w_screen, h_screen)
        }

        /**
         * 获取屏幕长宽比
         */
        fun getScreenRate(ct: Context): Float {
            val point = getScreenMetrics(ct)
            // Height divided by width, so portrait screens give values above 1.
            return point.y.toFloat() / point.x
        }
    }
}
