/*
 * Resolves a colour resource through ContextCompat and writes it to the activity window's status
 * bar or navigation bar. This happens on Lollipop and later only; older versions are left as they
 * are.
 */
package com.cymezo.institute.util

import android.app.Activity
import android.os.Build
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * Colours of the system bars. The status bar setters take a colour resource; setStatusBarColor,
 * setStatusColor and setColor are the same call.
 */
object StatusBarUtil {

    /**
     * Returns the object itself, so StatusBarUtil.instance.x and StatusBarUtil.x reach the same
     * members.
     */
    @JvmStatic
    val instance: StatusBarUtil get() = this

    @JvmStatic
    fun setStatusBarColor(activity: Activity, @ColorRes colorRes: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity.window
            // The window draws the bar colour only when the status bar is not translucent and the
            // window draws system bar backgrounds, so both flags are set before the colour.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(activity, colorRes)
        }
    }

    @JvmStatic
    fun setStatusColor(activity: Activity, @ColorRes colorRes: Int) = setStatusBarColor(activity, colorRes)

    @JvmStatic
    fun setColor(activity: Activity, @ColorRes colorRes: Int) = setStatusBarColor(activity, colorRes)

    @JvmStatic
    fun setNavigationBarColor(activity: Activity, @ColorRes colorRes: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity.window
            // This path does not clear a translucent navigation flag; it only adds the flag that
            // lets the window draw the bar background.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.navigationBarColor = ContextCompat.getColor(activity, colorRes)
        }
    }
}
