/*
 * Drives the legacy android.hardware.Camera API for one preview surface. It opens the chosen
 * camera on a single worker thread, sets flash, white balance, zoom, sizes and focus, then starts
 * the preview on the stored SurfaceHolder. The flags cameraOpen and previewStarted gate focusing,
 * capture and switching. previewStarted becomes true only when the first preview frame arrives
 * with data, and it is cleared on stop or capture. Callers must call openCamera with a live holder
 * first, and capture results reach the TakePictureListener.
 */
package com.cymezo.IDPhotoVerify.camera

import android.content.Context
import android.hardware.Camera
import android.hardware.Camera.CameraInfo
import android.hardware.Camera.Size
import android.text.TextUtils
import android.view.SurfaceHolder
import android.view.WindowManager
import com.cymezo.IDPhotoVerify.util.DisplayUtil
import com.cymezo.IDPhotoVerify.util.LogUtil
import java.io.IOException
import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.util.Collections
import java.util.Comparator
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class CameraManager(context: Context) {
    /**
     * Volatile because the flag is written on the worker thread and in camera callbacks, but read
     * by the public getters and by takePicture on the caller's thread.
     */
    @Volatile
    private var cameraOpen = false
    @Volatile
    private var previewStarted = false
    private var camera: Camera? = null
    /**
     * Flipped by switchCamera and read when opening, when computing display orientation and when
     * picking the picture size.
     */
    private var cameraFacing: Int = CameraInfo.CAMERA_FACING_BACK
    /**
     * Holds the sensor mounting angle from CameraInfo, not the corrected value passed to
     * setDisplayOrientation.
     */
    private var cameraDegree: Int = 0
    /**
     * Weak so the manager does not keep the Context alive; once it is collected,
     * configureParameters skips size setup and never starts the preview.
     */
    private val contextReference: WeakReference<Context> = WeakReference(context)
    /**
     * One thread runs reopen and focus tasks in submission order, so a focus request never
     * overlaps an open in progress.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    // Sorts sizes from largest to smallest (by width + height)
    private val comparator = Comparator { o1: Size, o2: Size -> o2.width + o2.height - (o1.width + o1.height) }
    private var takePictureListener: TakePictureListener? = null
    private var surfaceHolder: SurfaceHolder? = null


    /**
     * Clears previewStarted because the legacy camera stops its preview after a capture; null or
     * empty data is reported as a failure, and with no listener the result is dropped.
     */
    private val pictureCallback = Camera.PictureCallback { bytes, camera ->
        previewStarted = false
        takePictureListener?.let {
            if (bytes == null || bytes.isEmpty()) {
                it.takePictureFailed()
            } else {
                it.takePictureSuccess(bytes, camera)
            }
        }
    }

    /**
     * The holder is kept for startPreview; the open runs asynchronously, so cameraOpen is not yet
     * true when this returns.
     */
    fun openCamera(holder: SurfaceHolder?) {
        if (holder != null && holder.surface != null) {
            surfaceHolder = holder
            reopenCamera()
        } else {
            LogUtil.error("相机还未准备好")
        }
    }

    fun focusCamera() {
        executor.execute {
            // Checked inside the task, so the state at run time decides; the null callback
            // discards the focus result.
            if (cameraOpen && previewStarted) {
                LogUtil.debug("FocusCamera2")
                camera!!.autoFocus(null)
            }
        }
    }

    private fun reopenCamera() {
        // Runs on the worker thread ahead of the open, so the old camera is freed before the new
        // one is requested.
        executor.execute {
            releaseCamera()
            try {
                // Camera.open throws RuntimeException when the device is busy or permission is
                // missing; the catch below leaves cameraOpen false from the release.
                camera = Camera.open(cameraFacing)
                cameraOpen = (camera != null)
                if (cameraOpen) {
                    configureParameters()
                } else {
                    LogUtil.error("相机初始化失败")
                }
            } catch (e: RuntimeException) {
                LogUtil.error("请先开放照相机权限")
            }
        }
    }

    private fun configureParameters() {
        if (cameraOpen) {
            val parameters = camera!!.parameters
            if (!TextUtils.isEmpty(parameters.flashMode)) {
                parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
            }
            if (!TextUtils.isEmpty(parameters.whiteBalance)) {
                parameters.whiteBalance = Camera.Parameters.WHITE_BALANCE_AUTO
            }
            parameters["orientation"] = "portrait"
            if (cameraFacing != CameraInfo.CAMERA_FACING_BACK && parameters.isZoomSupported) {
                parameters.zoom = 0
            }
            val sizeList = parameters.supportedPreviewSizes
            contextReference.get()?.run {
                val manager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
                // The height-to-width ratio is rounded to 3 places, e.g. a 1080-wide, 1920-high
                // display gives 1.778.
                val ratio = BigDecimal(manager.defaultDisplay.height.toDouble() / manager.defaultDisplay.width.toDouble()).setScale(3, BigDecimal.ROUND_HALF_UP).toDouble()
                val previewSize = CameraSizeUtil.getSuitablePreviewSize(sizeList, ratio)
                parameters.setPreviewSize(previewSize.width, previewSize.height)
                LogUtil.debug("width: " + previewSize.width + " height: " + previewSize.height)
                val pictureSize = pickPictureSize(parameters.supportedPictureSizes)
                LogUtil.debug("size: " + pictureSize!!.width + " " + pictureSize.height)
                parameters.setPictureSize(pictureSize.width, pictureSize.height)
                setAutoFocusMode(parameters)
                camera!!.parameters = parameters
                applyDisplayOrientation(camera!!)
                startPreview()
            }
        }
    }

    private fun setAutoFocusMode(parameters: Camera.Parameters) {
        if (cameraOpen) {
            val supportedFocusModes = parameters.supportedFocusModes
            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
            } else {
                // Falls back to the first supported mode when auto focus is unavailable.
                parameters.focusMode = supportedFocusModes[0]
            }
        }
    }

    private fun startPreview() {
        if (cameraOpen && surfaceHolder != null) {
            try {
                camera!!.setPreviewDisplay(surfaceHolder)
                // Only the first frame is delivered; it marks the preview live and triggers one
                // focus, and previewStarted stays false if that frame is empty.
                camera!!.setOneShotPreviewCallback { bytes, _ ->
                    LogUtil.debug("startPreview")
                    previewStarted = bytes != null && bytes.isNotEmpty()
                    focusCamera()
                }
                camera!!.startPreview()
            } catch (e: RuntimeException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        } else {
            LogUtil.error("相机还未准备好")
        }
    }

    private fun stopPreview() {
        if (cameraOpen && previewStarted) {
            camera!!.stopPreview()
            previewStarted = false
        }
    }

    fun takePicture(listener: TakePictureListener?) {
        // A non-null listener replaces the stored one; passing null keeps the previous listener.
        listener?.run { takePictureListener = this }
        if (cameraOpen && previewStarted) {
            takePictureInternal()
        } else {
            takePictureListener!!.takePictureFailed()
        }
    }

    private fun takePictureInternal() {
        try {
            camera!!.takePicture(null, null, null, pictureCallback)
        } catch (e: RuntimeException) {
            e.printStackTrace()
            // After a failed capture the camera is released, so openCamera must be called again
            // before the next picture.
            releaseCamera()
            takePictureListener?.takePictureFailed()
        }
    }

    fun switchCamera(holder: SurfaceHolder?) {
        if (Camera.getNumberOfCameras() <= 1) {
            LogUtil.error("未发现前置摄像头")
        } else if (holder != null && cameraOpen && previewStarted) {
            cameraFacing = if (cameraFacing == CameraInfo.CAMERA_FACING_FRONT) CameraInfo.CAMERA_FACING_BACK else CameraInfo.CAMERA_FACING_FRONT
            openCamera(holder)
        }
    }

    fun isCameraOpen(): Boolean {
        return cameraOpen
    }

    fun isPreviewStarted(): Boolean {
        return previewStarted
    }

    fun getCameraDegree(): Int {
        return cameraDegree
    }

    /**
     * Does nothing but log when no camera is held, so repeated calls are harmless.
     */
    fun releaseCamera() {
        if (camera != null) {
            stopPreview()
            camera!!.setPreviewCallback(null)
            camera!!.release()
            camera = null
            cameraOpen = false
            LogUtil.debug("releaseCamera")
        }
        LogUtil.debug("releaseCamera1")
    }

    private fun applyDisplayOrientation(camera: Camera) {
        val cameraInfo = CameraInfo()
        Camera.getCameraInfo(cameraFacing, cameraInfo)
        contextReference.get()?.let {
            val rotation = DisplayUtil.getDisplayRotation(it)
            val result: Int
            // The front camera preview is mirrored, so its rotation is compensated the other way
            if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
                // For example, a front sensor at 270 with rotation 0 gives (360 - 270) % 360 = 90,
                // while a back sensor at 90 with rotation 0 gives (90 - 0 + 360) % 360 = 90.
                result = (360 - (cameraInfo.orientation + rotation) % 360) % 360
            } else {
                result = (cameraInfo.orientation - rotation + 360) % 360
            }
            cameraDegree = cameraInfo.orientation
            camera.setDisplayOrientation(result)
        }
    }

    // Back camera: 1920x1080 if available, otherwise the middle entry of the sorted list
    private fun pickPictureSize(list: List<Camera.Size>): Camera.Size? {
        var selectedSize: Camera.Size? = null
        // Sorts the camera's own list in place, largest first by width plus height, so the middle
        // index is a mid-sized entry.
        Collections.sort(list, comparator)
        if (cameraFacing != CameraInfo.CAMERA_FACING_FRONT) {
            // With 7 sizes, index 3 is kept unless a 1920x1080 entry appears anywhere in the list,
            // which is returned immediately.
            val selectedIndex = list.size / 2
            for (i in list.indices) {
                LogUtil.debug("pictureSize: " + list[i].width + " : " + list[i].height)
                if (list[i].width == 1920 && list[i].height == 1080) {
                    return list[i]
                } else if (i == selectedIndex) {
                    selectedSize = list[i]
                }
            }
        } else {
            // The front camera takes the fourth-largest size when there are more than four,
            // otherwise the second-largest.
            selectedSize = if (list.size > 4) list[3] else list[1]
        }
        return selectedSize
    }

}
