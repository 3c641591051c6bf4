/*
 * Routes every toast name through the private toastOf. It logs the text at its priority under tag
 * IDPhoto, then shows it on the main thread, posting through a main-looper Handler when called
 * from another thread. The Toast on screen is kept in current and cancelled before the next one
 * appears. Log-only names call Log directly, and the tag-and-Throwable forms log under the
 * caller's tag with the stack trace.
 */
package com.cymezo.institute.util

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast

/**
 * Toasts and logs of the program. Every show-style name shows one short Toast (the newest replaces
 * the one on screen) and logs the text; the log-style names only write to Log. Callable from any
 * thread. The same members are reachable as ToastUtil.x, ToastUtil.instance.x, ToastUtil.toast.x
 * and ToastUtil.logger.x.
 */
object ToastUtil {

    private const val TAG = "IDPhoto"

    /**
     * instance, toast and logger all return the object itself.
     */
    val instance: ToastUtil get() = this

    val toast: ToastUtil get() = this

    val logger: ToastUtil get() = this

    /**
     * Created on first access, which happens only when a toast is requested from a thread other
     * than the main one.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @SuppressLint("StaticFieldLeak")
    private var current: Toast? = null

    private fun toastOf(msg: CharSequence?, duration: Int = Toast.LENGTH_SHORT, priority: Int = Log.INFO) {
        // A null message is dropped before anything is logged or shown.
        val text = msg?.toString() ?: return
        // Logging happens at call time on the calling thread, so the text is recorded even when no
        // toast can be shown.
        Log.println(priority, TAG, text)
        val show = Runnable {
            // Without a context from AppContext the toast is skipped silently; the text has
            // already been logged.
            val ctx = AppContext.get() ?: return@Runnable
            current?.cancel()
            current = Toast.makeText(ctx, text, duration).also { it.show() }
        }
        // On the main thread the toast shows at once; from any other thread it is posted and shows
        // later, in post order.
        if (Looper.myLooper() == Looper.getMainLooper()) show.run() else mainHandler.post(show)
    }

    // ---- toasts ----
    @JvmStatic fun show(msg: CharSequence?) = toastOf(msg)
    @JvmStatic fun showToast(msg: CharSequence?) = toastOf(msg)
    @JvmStatic fun showShort(msg: CharSequence?) = toastOf(msg)
    @JvmStatic fun shortToast(msg: CharSequence?) = toastOf(msg)
    @JvmStatic fun showMessage(msg: CharSequence?) = toastOf(msg)
    @JvmStatic fun showInfo(msg: CharSequence?) = toastOf(msg)
    @JvmStatic fun showHint(msg: CharSequence?) = toastOf(msg)
    @JvmStatic fun showNotice(msg: CharSequence?) = toastOf(msg)
    @JvmStatic fun showFrame(msg: CharSequence?) = toastOf(msg)
    @JvmStatic fun loading(msg: CharSequence?) = toastOf(msg)
    @JvmStatic fun showSuccess(msg: CharSequence?) = toastOf(msg)
    @JvmStatic fun success(msg: CharSequence?) = toastOf(msg)
    /**
     * The warning names differ from the plain ones only in logging at WARN; the toast looks the
     * same.
     */
    @JvmStatic fun showWarning(msg: CharSequence?) = toastOf(msg, priority = Log.WARN)
    @JvmStatic fun warning(msg: CharSequence?) = toastOf(msg, priority = Log.WARN)
    @JvmStatic fun w(msg: CharSequence?) = toastOf(msg, priority = Log.WARN)
    /**
     * The error names log at ERROR; the toast itself looks the same as the others.
     */
    @JvmStatic fun showError(msg: CharSequence?) = toastOf(msg, priority = Log.ERROR)
    @JvmStatic fun showErrorToast(msg: CharSequence?) = toastOf(msg, priority = Log.ERROR)
    @JvmStatic fun showErrorInfo(msg: CharSequence?) = toastOf(msg, priority = Log.ERROR)
    @JvmStatic fun showException(msg: CharSequence?) = toastOf(msg, priority = Log.ERROR)
    @JvmStatic fun showFailure(msg: CharSequence?) = toastOf(msg, priority = Log.ERROR)
    @JvmStatic fun fail(msg: CharSequence?) = toastOf(msg, priority = Log.ERROR)
    @JvmStatic fun error(msg: CharSequence?) = toastOf(msg, priority = Log.ERROR)
    @JvmStatic fun e(msg: CharSequence?) = toastOf(msg, priority = Log.ERROR)
    @JvmStatic fun REPORTError(msg: CharSequence?) = toastOf(msg, priority = Log.ERROR)

    // ---- logs ----
    @JvmStatic fun log(msg: Any?) { Log.d(TAG, msg.toString()) }
    /**
     * With a tag and a Throwable, this overload logs at error level with the stack trace, unlike
     * log(msg), which logs at debug under IDPhoto.
     */
    @JvmStatic fun log(tag: String, t: Throwable) { Log.e(tag, t.toString(), t) }
    @JvmStatic fun logWithTag(tag: String, msg: Any?) { Log.d(tag, msg.toString()) }
    @JvmStatic fun logDebug(msg: Any?) { Log.d(TAG, msg.toString()) }
    @JvmStatic fun debug(msg: Any?) { Log.d(TAG, msg.toString()) }
    @JvmStatic fun showDebug(msg: Any?) { Log.d(TAG, msg.toString()) }
    /**
     * This is the only name that logs at INFO.
     */
    @JvmStatic fun i(msg: Any?) { Log.i(TAG, msg.toString()) }
    /**
     * logError(msg) logs at error level without a stack trace; the (tag, Throwable) overload below
     * includes one.
     */
    @JvmStatic fun logError(msg: Any?) { Log.e(TAG, msg.toString()) }
    @JvmStatic fun logError(tag: String, t: Throwable) { Log.e(tag, t.toString(), t) }
    @JvmStatic fun logException(tag: String, t: Throwable) { Log.e(tag, t.toString(), t) }
    @JvmStatic fun error(tag: String, t: Throwable) { Log.e(tag, t.toString(), t) }

    /** logger.toast(msg): a toast through the logger. */
    @JvmStatic fun toast(msg: CharSequence?) = toastOf(msg)
}
