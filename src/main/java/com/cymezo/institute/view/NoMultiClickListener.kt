package com.cymezo.institute.view

import android.view.View

/**
 * A click listener that lets one click through per MIN_CLICK_DELAY_TIME; quicker repeats (double
 * taps) are dropped.
 */
abstract class NoMultiClickListener : View.OnClickListener {

    private var lastClickTime = 0L

    override fun onClick(v: View) {
        val now = System.currentTimeMillis()
        if (now - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = now
            onNoMultiClick(v)
        }
    }

    abstract fun onNoMultiClick(v: View)

    companion object {
        const val MIN_CLICK_DELAY_TIME = 1000L
    }
}
