/*
 * Writes debug messages under the fixed tag LogUtil, and errors with their stack trace under the
 * caller's tag.
 */
package com.cymezo.institute.util

import android.util.Log

/**
 * Plain logging to Log.
 */
object LogUtil {

    private const val TAG = "LogUtil"

    @JvmStatic
    fun log(msg: Any?) { Log.d(TAG, msg.toString()) }

    @JvmStatic
    fun logError(tag: String, e: Throwable) { Log.e(tag, e.toString(), e) }
}
