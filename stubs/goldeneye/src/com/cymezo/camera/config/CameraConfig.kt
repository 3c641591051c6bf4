/* Stand-in for GoldenEye's CameraConfig (co.infinum.goldeneye, see GoldenEye.kt): the settings of the open camera. */
package com.cymezo.camera.config

import com.cymezo.camera.models.FlashMode
import com.cymezo.camera.models.FocusMode

class CameraConfig(val cameraInfo: CameraInfo, private val onZoomChanged: (Int) -> Unit = {}) {
    var tapToFocusEnabled: Boolean = true
    val supportedFocusModes: List<FocusMode> = listOf(FocusMode.AUTO, FocusMode.CONTINUOUS_PICTURE)
    var focusMode: FocusMode = FocusMode.CONTINUOUS_PICTURE
    /** How long after a tap the focus mode returns to [focusMode], in ms. */
    var tapToFocusResetDelay: Long = 7_500L

    private var flash: FlashMode = FlashMode.OFF
    private var zoomLevel: Int = 100

    fun getFlashMode(): FlashMode = flash

    fun setFlashMode(flashMode: FlashMode) {
        flash = flashMode
    }

    /** Zoom in percent (100 = none). */
    fun getZoom(): Int = zoomLevel

    fun setZoom(zoom: Int) {
        if (zoom != zoomLevel) {
            zoomLevel = zoom
            onZoomChanged(zoom)
        }
    }
}
