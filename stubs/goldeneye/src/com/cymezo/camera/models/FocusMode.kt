/* Stand-in for GoldenEye's FocusMode (co.infinum.goldeneye, see GoldenEye.kt). */
package com.cymezo.camera.models

import android.hardware.Camera

enum class FocusMode {
    AUTO, INFINITY, MACRO, FIXED, EDOF, CONTINUOUS_VIDEO, CONTINUOUS_PICTURE, UNKNOWN;

    /** The Camera1 parameter value of this mode. */
    @Suppress("DEPRECATION")
    fun toCamera1(): String = when (this) {
        AUTO -> Camera.Parameters.FOCUS_MODE_AUTO
        INFINITY -> Camera.Parameters.FOCUS_MODE_INFINITY
        MACRO -> Camera.Parameters.FOCUS_MODE_MACRO
        FIXED -> Camera.Parameters.FOCUS_MODE_FIXED
        EDOF -> Camera.Parameters.FOCUS_MODE_EDOF
        CONTINUOUS_VIDEO -> Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
        CONTINUOUS_PICTURE, UNKNOWN -> Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
    }
}
