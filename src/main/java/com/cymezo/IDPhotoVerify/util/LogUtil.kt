package com.cymezo.IDPhotoVerify.util

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.cymezo.institute.IDApplication

/**
 * Log lines under one tag and short messages to the user (toasts on the application context,
 * shown on the main thread whatever thread asks).
 */
object LogUtil {
    private const val TAG = "IDPhotoVerify"
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic fun log(msg: String?) { Log.i(TAG, msg.toString()) }
    @JvmStatic fun logD(msg: String?) { Log.d(TAG, msg.toString()) }
    @JvmStatic fun d(msg: String?) { Log.d(TAG, msg.toString()) }
    @JvmStatic fun debug(msg: String?) { Log.d(TAG, msg.toString()) }
    @JvmStatic fun print(msg: String?) { Log.v(TAG, msg.toString()) }
    @JvmStatic fun info(msg: String?) { Log.i(TAG, msg.toString()) }
    @JvmStatic fun error(msg: String?) { Log.e(TAG, msg.toString()) }
    @JvmStatic fun e(msg: String?) { Log.e(TAG, msg.toString()) }

    /** A short toast. */
    @JvmStatic fun showToast(msg: String?) { showToast(msg, Toast.LENGTH_SHORT) }

    /** A toast of the given length (Toast.LENGTH_SHORT or LENGTH_LONG). */
    @JvmStatic fun showToast(msg: String?, duration: Int) {
        log(msg)
        val context = IDApplication.appContext.get() ?: return
        mainHandler.post { Toast.makeText(context, msg, duration).show() }
    }

    @JvmStatic fun show(msg: String?) { showToast(msg) }
    @JvmStatic fun show(msg: String?, duration: Int) { showToast(msg, duration) }
    @JvmStatic fun toast(msg: String?) { showToast(msg) }
    @JvmStatic fun showMessage(msg: String?) { showToast(msg) }
    @JvmStatic fun showTip(msg: String?) { showToast(msg) }
    @JvmStatic fun notice(msg: String?) { showToast(msg) }

    /** The same messages under the names the Kotlin screens use. */
    object ToastUtil {
        @JvmStatic fun log(msg: String?) { LogUtil.log(msg) }
        @JvmStatic fun debug(msg: String?) { LogUtil.debug(msg) }
        @JvmStatic fun showToast(msg: String?) { LogUtil.showToast(msg) }
    }
}
