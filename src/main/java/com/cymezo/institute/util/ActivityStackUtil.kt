package com.cymezo.institute.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Keeps the app's open screens in start order. BaseActivity adds and removes itself; register(app)
 * also tracks screens that are no BaseActivity. The bottom screen of the task (home) stays when the
 * stack is cleared, so the user lands back on it.
 */
object ActivityStackUtil {

    private val stack = ArrayList<WeakReference<Activity>>()

    private var registered = false

    @JvmStatic
    fun register(app: Application) {
        if (registered) return
        registered = true
        AppContext.set(app)
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = push(activity)
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) = remove(activity)
        })
    }

    @JvmStatic
    @Synchronized
    fun push(activity: Activity) {
        AppContext.set(activity.applicationContext)
        stack.removeAll { it.get() == null }
        if (stack.none { it.get() === activity }) stack.add(WeakReference(activity))
    }

    @JvmStatic
    @Synchronized
    fun remove(activity: Activity) {
        stack.removeAll { it.get() == null || it.get() === activity }
    }

    @JvmStatic
    @Synchronized
    fun activities(): List<Activity> = stack.mapNotNull { it.get() }

    /** Finishes every open screen above the task's bottom screen (home). */
    @JvmStatic
    fun finishAll() {
        val open = activities()
        open.forEachIndexed { index, activity ->
            val isRoot = activity.isTaskRoot || (index == 0 && open.none { it.isTaskRoot })
            if (!isRoot && !activity.isFinishing) activity.finish()
        }
    }

    /** Same as finishAll: leaves only the home screen. */
    @JvmStatic
    fun clearStack() = finishAll()

    /** "Make another photo": back to the home screen. */
    @JvmStatic
    fun moreOrder() = finishAll()

    /** Resets the route of the app to its home screen. */
    @JvmStatic
    fun resetAppRoute() = finishAll()
}
