package com.cymezo.institute.util

import android.annotation.SuppressLint
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/**
 * Hands a view's touches to a GestureDetector (taps, double taps, flings). It takes the whole
 * gesture, so a double tap is seen.
 */
class GestureTouchListener(private val detector: GestureDetector) : View.OnTouchListener {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        detector.onTouchEvent(event)
        return true
    }
}
