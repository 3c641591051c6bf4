/*
 * Launches ShareUtil.shareWx in the activity's lifecycle scope when the activity is a
 * LifecycleOwner, so it stops with the screen. Any other activity gets a new MainScope that is not
 * kept anywhere.
 */
package com.cymezo.institute.util

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Recommends the app: ShareUtil.shareWx from the screen's scope.
 */
object ShareHelper {

    @JvmStatic
    fun share(activity: Activity) {
        val scope = (activity as? LifecycleOwner)?.lifecycleScope ?: MainScope()
        scope.launch { ShareUtil.shareWx(activity) }
    }
}
