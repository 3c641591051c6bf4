package com.cymezo.institute.util

import android.content.Context
import android.net.ConnectivityManager

/**
 * Whether the device has a connected network. The four names are the same check.
 */
object NetworkUtil {

    @JvmStatic
    fun isConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        @Suppress("DEPRECATION")
        return cm.activeNetworkInfo?.isConnected == true
    }

    @JvmStatic
    fun isNetConnected(context: Context) = isConnected(context)

    @JvmStatic
    fun isNetworkAvailable(context: Context) = isConnected(context)

    @JvmStatic
    fun isNetworkConnected(context: Context) = isConnected(context)
}
