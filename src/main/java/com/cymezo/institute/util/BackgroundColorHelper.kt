package com.cymezo.institute.util

import android.graphics.Bitmap
import com.cymezo.institute.model.bean.apiV2.SpecColorBean

/**
 * The background replacement of BackgroundUtil under the name the preview screen uses.
 */
object BackgroundColorHelper {

    @JvmStatic
    fun replaceBackground(bitmap: Bitmap, color: SpecColorBean): Bitmap = BackgroundUtil.replaceBackground(bitmap, color)
}
