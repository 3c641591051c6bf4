/*
 * Turns a tap on the preview into a Camera1 auto-focus on that spot, then later returns the camera
 * to the configured focus mode. requestFocus sets AUTO mode and a focus area computed from the
 * tap, reports the tap point, and starts autoFocus. On a successful focus, the callback schedules
 * the revert on MAIN_HANDLER.
 */
package com.cymezo.camera.gesture.camera1

import android.app.Activity
import android.graphics.Point
import android.graphics.PointF
import android.hardware.Camera
import android.view.TextureView
import com.cymezo.camera.config.CameraConfig
import com.cymezo.camera.extensions.MAIN_HANDLER
import com.cymezo.camera.extensions.updateParams
import com.cymezo.camera.gesture.FocusHandler
import com.cymezo.camera.models.FocusMode
import com.cymezo.camera.utils.CameraUtils

internal class FocusHandlerImpl(
    private val activity: Activity,
    private val camera: Camera,
    private val textureView: TextureView,
    private val config: CameraConfig,
    private val onFocusChanged: (Point) -> Unit
) : FocusHandler {

    /**
     * Clears every pending callback and message on MAIN_HANDLER first, so repeated taps leave only
     * the latest revert scheduled, config.tapToFocusResetDelay after it.
     */
    private fun resetFocusWithDelay() {
        MAIN_HANDLER.removeCallbacksAndMessages(null)
        MAIN_HANDLER.postDelayed(object : Runnable {
            override fun run() {
                camera.updateParams {
                    this.focusMode = config.focusMode.toCamera1()
                }
            }
        }, config.tapToFocusResetDelay)
    }

    override fun requestFocus(point: PointF) {
        // Does nothing unless tap-to-focus is enabled and AUTO is among the supported modes.
        if (config.tapToFocusEnabled && config.supportedFocusModes.contains(FocusMode.AUTO)) {
            try {
                camera.updateParams {
                    focusMode = FocusMode.AUTO.toCamera1()
                    focusAreas = CameraUtils.calculateCamera1FocusArea(
                        activity, textureView, config,
                        point.x, point.y
                    )
                    // Reports the tap with its coordinates truncated to whole pixels, for example
                    // (120.7, 80.2) becomes (120, 80).
                    onFocusChanged(Point(point.x.toInt(), point.y.toInt()))
                }
                camera.autoFocus(object : Camera.AutoFocusCallback {
                    override fun onAutoFocus(success: Boolean, camera: Camera) {
                        // When focusing fails, nothing is cancelled or scheduled, so the camera
                        // keeps AUTO mode and the tapped area.
                        if (success) {
                            // The qualified this is needed because the callback's own camera
                            // parameter shadows the field.
                            this@FocusHandlerImpl.camera.cancelAutoFocus()
                            resetFocusWithDelay()
                        }
                    }
                })
            } catch (exception: Exception) {
                // Focus requests that the camera rejects are ignored.
            }
        }
    }

}
