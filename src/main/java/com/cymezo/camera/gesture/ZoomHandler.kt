/*
 * Contract called when a pinch starts, with its delta, and again when it ends.
 */
package com.cymezo.camera.gesture

interface ZoomHandler {
    fun onPinchStarted(pinchDelta: Float)
    fun onPinchEnded()
}
