package com.cymezo.institute.util

import android.annotation.SuppressLint
import android.content.Context

/**
 * The application context for the helpers here that are called without one (toasts, prefs).
 * It asks the framework for the current application; ActivityStackUtil (register or any
 * BaseActivity) keeps one as a fallback.
 */
internal object AppContext {

    @SuppressLint("StaticFieldLeak")
    private var context: Context? = null

    fun set(ctx: Context) {
        context = ctx.applicationContext ?: ctx
    }

    fun get(): Context? {
        val app = try {
            Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null) as? Context
        } catch (e: Exception) {
            null
        }
        return app ?: context
    }
}
