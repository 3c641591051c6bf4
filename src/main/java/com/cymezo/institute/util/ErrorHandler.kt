package com.cymezo.institute.util

import android.content.Context
import android.util.Log

/**
 * Reports an exception of a background job: logged with its stack, and shown to the user as a
 * short error toast.
 */
object ErrorHandler {

    private const val TAG = "ErrorHandler"

    @JvmStatic
    fun handle(context: Context?, ex: Throwable) {
        Log.e(TAG, ex.toString(), ex)
        context?.let { AppContext.set(it) }
        ToastUtil.showError("出错了：${ex.message ?: ex.javaClass.simpleName}")
    }
}
