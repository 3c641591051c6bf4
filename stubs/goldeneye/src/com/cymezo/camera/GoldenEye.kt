/*
 * Stand-in for Infinum GoldenEye (co.infinum:goldeneye, not served by the registry; the app keeps it repackaged
 * as com.cymezo.camera): the camera device. There is no camera here, so this camera "takes" a picture by
 * delivering a plain bitmap of the preview size (the TextureView's size) to the PictureCallback. It offers a
 * back camera ("0") and a front camera ("1"); open() reports the camera ready with its CameraConfig.
 */
package com.cymezo.camera

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.view.TextureView
import com.cymezo.camera.config.CameraConfig
import com.cymezo.camera.config.CameraInfo
import com.cymezo.camera.extensions.MAIN_HANDLER
import com.cymezo.camera.extensions.isMeasured
import com.cymezo.camera.models.CameraApi
import com.cymezo.camera.models.Facing

class GoldenEye private constructor(
    private val activity: Activity,
    private val cameraApi: CameraApi,
    private val onFocusChangedCallback: OnFocusChangedCallback?,
    private val onZoomChangedCallback: OnZoomChangedCallback?
) {
    private val cameras = listOf(CameraInfo("0", Facing.BACK), CameraInfo("1", Facing.FRONT))

    private var textureView: TextureView? = null

    /** The open camera's configuration, null while no camera is open. */
    var config: CameraConfig? = null
        private set

    fun getAvailableCameras(): List<CameraInfo> = cameras

    /** Opens [cameraInfo] with [textureView] as its preview; [callback] hears when it is ready. */
    fun open(textureView: TextureView, cameraInfo: CameraInfo, callback: InitCallback) {
        release()
        if (cameras.none { it.id == cameraInfo.id }) {
            MAIN_HANDLER.post { callback.onError(IllegalArgumentException("no camera with id ${cameraInfo.id}")) }
            return
        }
        val opened = CameraConfig(cameraInfo) { zoom -> onZoomChangedCallback?.onZoomChanged(zoom) }
        this.textureView = textureView
        config = opened
        MAIN_HANDLER.post {
            // Still the camera asked for (not released or reopened meanwhile).
            if (config === opened) {
                callback.onReady(opened)
                callback.onActive()
            }
        }
    }

    /** "Takes" a picture: a plain bitmap of the preview's size, handed over on the main thread. */
    fun takePicture(callback: PictureCallback) {
        val view = textureView
        if (config == null || view == null) {
            MAIN_HANDLER.post { callback.onError(IllegalStateException("camera is not open")) }
            return
        }
        val width = if (view.isMeasured()) view.width else DEFAULT_WIDTH
        val height = if (view.isMeasured()) view.height else DEFAULT_HEIGHT
        MAIN_HANDLER.post {
            try {
                val picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                picture.eraseColor(Color.rgb(0xDD, 0xDD, 0xDD))
                callback.onPictureTaken(picture)
            } catch (t: Throwable) {
                callback.onError(t)
            }
        }
    }

    /** Closes the camera; a picture asked for afterwards fails. */
    fun release() {
        config = null
        textureView = null
    }

    class Builder(private val activity: Activity) {
        private var cameraApi = CameraApi.CAMERA1
        private var onFocusChangedCallback: OnFocusChangedCallback? = null
        private var onZoomChangedCallback: OnZoomChangedCallback? = null

        fun setCameraApi(cameraApi: CameraApi) = apply { this.cameraApi = cameraApi }

        fun setOnFocusChangedCallback(callback: OnFocusChangedCallback) = apply { onFocusChangedCallback = callback }

        fun setOnZoomChangedCallback(callback: OnZoomChangedCallback) = apply { onZoomChangedCallback = callback }

        fun build(): GoldenEye = GoldenEye(activity, cameraApi, onFocusChangedCallback, onZoomChangedCallback)
    }

    private companion object {
        /** Preview size used while the preview view has not been laid out yet. */
        const val DEFAULT_WIDTH = 720
        const val DEFAULT_HEIGHT = 960
    }
}
