/* Stand-in for GoldenEye's Camera1 extension (co.infinum.goldeneye, see GoldenEye.kt). */
package com.cymezo.camera.extensions

import android.hardware.Camera

/** Reads the camera's parameters, changes them with [update] and sets them back. */
@Suppress("DEPRECATION")
internal fun Camera.updateParams(update: Camera.Parameters.() -> Unit) {
    val params = parameters
    params.update()
    parameters = params
}
