package com.cymezo.institute.util

import android.app.Activity
import android.view.View

/**
 * For screens drawn behind the system bars: whether the content needs room for them, and making
 * that room (padding of the status bar's and navigation bar's heights).
 */
object DisplayUtil {

    @JvmStatic
    fun needsContentAdjust(activity: Activity): Boolean {
        @Suppress("DEPRECATION")
        val flags = activity.window.decorView.systemUiVisibility
        @Suppress("DEPRECATION")
        return flags and (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) != 0
    }

    @JvmStatic
    fun adjustContent(content: View) {
        @Suppress("DEPRECATION")
        val flags = content.rootView.systemUiVisibility
        @Suppress("DEPRECATION")
        val top = if (flags and View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN != 0) dimen(content, "status_bar_height") else 0
        @Suppress("DEPRECATION")
        val bottom = if (flags and View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION != 0) dimen(content, "navigation_bar_height") else 0
        content.setPadding(content.paddingLeft, top, content.paddingRight, bottom)
    }

    private fun dimen(view: View, name: String): Int {
        val res = view.resources
        val id = res.getIdentifier(name, "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }
}
