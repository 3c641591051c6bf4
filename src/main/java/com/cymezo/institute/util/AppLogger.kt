package com.cymezo.institute.util

import android.util.Log

/**
 * Logger of the program: info/warn/error/log write to Log; showTip and showError also show the
 * text as a toast.
 */
class AppLogger private constructor() {

    fun info(msg: Any?) { Log.i(TAG, msg.toString()) }

    fun warn(msg: Any?) { Log.w(TAG, msg.toString()) }

    fun error(msg: Any?) { Log.e(TAG, msg.toString()) }

    fun log(msg: Any?) { Log.d(TAG, msg.toString()) }

    fun logError(tag: String, e: Throwable) { Log.e(tag, e.toString(), e) }

    fun showTip(msg: CharSequence?) = ToastUtil.showWarning(msg)

    fun showError(msg: CharSequence?) = ToastUtil.showError(msg)

    companion object {
        private const val TAG = "AppLogger"

        @JvmStatic
        val instance: AppLogger by lazy { AppLogger() }

        fun log(msg: Any?) = instance.log(msg)
    }
}
