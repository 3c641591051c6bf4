/* Stand-in for GoldenEye's CameraUtils (co.infinum.goldeneye, see GoldenEye.kt): camera coordinate helpers. */
package com.cymezo.camera.utils

import android.app.Activity
import android.graphics.Rect
import android.hardware.Camera
import android.view.TextureView
import com.cymezo.camera.config.CameraConfig
import com.cymezo.camera.models.Facing

@Suppress("DEPRECATION")
object CameraUtils {
    private const val FOCUS_AREA_SIZE = 100

    /**
     * The focus area around a tap at ([x], [y]) on [textureView], in Camera1 coordinates (-1000..1000 on both
     * axes, mirrored for the front camera).
     */
    fun calculateCamera1FocusArea(activity: Activity, textureView: TextureView, config: CameraConfig, x: Float, y: Float): List<Camera.Area> {
        if (textureView.width == 0 || textureView.height == 0) return emptyList()
        var cx = (x / textureView.width * 2000 - 1000).toInt()
        val cy = (y / textureView.height * 2000 - 1000).toInt()
        if (config.cameraInfo.facing == Facing.FRONT) cx = -cx
        val half = FOCUS_AREA_SIZE / 2
        val rect = Rect(
            (cx - half).coerceIn(-1000, 1000 - FOCUS_AREA_SIZE),
            (cy - half).coerceIn(-1000, 1000 - FOCUS_AREA_SIZE),
            0, 0
        )
        rect.right = rect.left + FOCUS_AREA_SIZE
        rect.bottom = rect.top + FOCUS_AREA_SIZE
        return listOf(Camera.Area(rect, 1000))
    }
}
