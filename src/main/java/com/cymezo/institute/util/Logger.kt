package com.cymezo.institute.util

import android.util.Log

/**
 * Tagged debug logging to Log.
 */
object Logger {

    @JvmStatic
    fun log(tag: String, msg: Any?) { Log.d(tag, msg.toString()) }
}
