package com.cymezo.institute.util

import android.os.Handler
import android.os.Looper
import com.bumptech.glide.Glide

/**
 * Frees the pictures held in memory (Glide's memory cache) when a picture-heavy screen closes.
 */
object CacheManager {

    @JvmStatic
    fun clear() {
        val context = AppContext.get() ?: return
        val job = Runnable { Glide.get(context).clearMemory() }
        if (Looper.myLooper() == Looper.getMainLooper()) job.run() else Handler(Looper.getMainLooper()).post(job)
    }
}
