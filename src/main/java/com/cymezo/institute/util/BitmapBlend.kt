package com.cymezo.institute.util

import android.graphics.Bitmap

/**
 * A portrait (transparent around the person) blended onto a background picture.
 */
object BitmapBlend {

    @JvmStatic
    fun merge(portrait: Bitmap, background: Bitmap): Bitmap = BitmapUtil.overlay(portrait, background)
}
