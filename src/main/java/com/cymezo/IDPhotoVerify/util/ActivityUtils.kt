package com.cymezo.IDPhotoVerify.util

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

/**
 * Tidies a screen once its form is done (e.g. an order was paid): the soft keyboard that the form
 * left open is closed.
 */
object ActivityUtils {
    @JvmStatic
    fun handle(activity: Activity) {
        val view = activity.currentFocus ?: activity.window.decorView
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
