/*
 * Contract for a component that takes a focus request at a given point.
 */
package com.cymezo.camera.gesture

import android.graphics.PointF

interface FocusHandler {
    fun requestFocus(point: PointF)
}
