/*
 * Shows a camera preview on the subclass's TextureView through GoldenEye and hands captured
 * bitmaps to subclasses. onStart opens the camera and onStop releases it, so the preview follows
 * the visible lifecycle. openCamera either opens the selected camera or asks for the CAMERA
 * permission. The permission result calls openCamera again, or shows a dialog that leads to the
 * app settings page. The selected camera is filled in once from the available cameras and flipped
 * by switchCamera.
 */
package com.cymezo.institute.view.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Point
import android.net.Uri
import android.view.TextureView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.cymezo.camera.GoldenEye
import com.cymezo.camera.InitCallback
import com.cymezo.camera.OnFocusChangedCallback
import com.cymezo.camera.OnZoomChangedCallback
import com.cymezo.camera.PictureCallback
import com.cymezo.camera.config.CameraConfig
import com.cymezo.camera.config.CameraInfo
import com.cymezo.camera.models.CameraApi
import com.cymezo.camera.models.FlashMode
import com.cymezo.camera.models.Facing
import com.cymezo.institute.util.AppLogger
import com.cymezo.institute.view.base.BaseActivity
import com.cymezo.institute.view.dialog.MessageDialog

abstract class AbstractCameraActivity : BaseActivity(), OnFocusChangedCallback, OnZoomChangedCallback {

    /**
     * Set right after open() is called on goldenEye, before onReady runs, and cleared in onStop;
     * takePhoto uses it to choose between capturing and reopening.
     */
    protected var isCameraOpen = false

    abstract val cameraView: TextureView

    private var backCameraInfo: CameraInfo? = null

    private var fontCameraInfo: CameraInfo? = null

    private var currentCameraInfo: CameraInfo? = null

    private val requestCameraPermissionCode = 123

    /**
     * Built on first use, which is the camera scan in initCameraInfo, with the Camera1 API and
     * this activity as focus and zoom listener.
     */
    private val goldenEye by lazy {
        GoldenEye.Builder(this)
                .setCameraApi(CameraApi.CAMERA1)
                .setOnFocusChangedCallback(this)
                .setOnZoomChangedCallback(this)
                .build()
    }

    private val messageDialog by lazy {
        MessageDialog(this, 0)
    }

    /**
     * Scans only while currentCameraInfo is null, and the last camera listed for each facing wins.
     * The selection starts on the back camera, so without one it stays null and openCamera logs
     * and returns.
     */
    private fun initCameraInfo() {
        if (currentCameraInfo == null) {
            for (cameraInfo in goldenEye.getAvailableCameras()) {
                AppLogger.instance.info("id = ${cameraInfo.id},facing = ${cameraInfo.facing.name}")
                when (cameraInfo.facing) {
                    Facing.BACK -> backCameraInfo = cameraInfo

                    Facing.FRONT -> fontCameraInfo = cameraInfo
                    else -> {}
                }
            }
            currentCameraInfo = backCameraInfo
        }
    }

    /**
     * Opens the system details page for this package; a failure to start it is logged instead of
     * thrown.
     */
    private fun setting() {
        try {
            Intent().apply {
                action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                data = Uri.fromParts("package", packageName, null)
                setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(this)
            }
        } catch (e: Exception) {
            AppLogger.instance.warn("go2System::$e")
        }
    }

    private fun showPermissionDialog() {
        messageDialog.setOnClickListener({
            setting()
        })
        com.lxj.xpopup.XPopup.Builder(this)
                .asCustom(messageDialog)
                .show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        AppLogger.instance.info("----------------$requestCode----------------")

        // Re-checks the permission instead of reading grantResults; granted reopens the camera,
        // denied shows the settings dialog.
        if (requestCode == requestCameraPermissionCode) {
            if (ContextCompat.checkSelfPermission(this@AbstractCameraActivity,
                            Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {
                openCamera()
            } else {
                showPermissionDialog()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        openCamera()
    }

    override fun onStop() {
        super.onStop()
        isCameraOpen = false
        goldenEye.release()
    }

    override fun onFocusChanged(point: Point) {}

    override fun onZoomChanged(zoom: Int) {}

    /**
     * Every successful open turns the flash off and applies zoom 101; errors are ignored.
     */
    private val initCallback = object : InitCallback() {
        override fun onReady(config: CameraConfig) {
            with(config) {
                setFlashMode(FlashMode.OFF)
                setZoom(101)
            }

        }

        override fun onError(t: Throwable) {}
    }

    /**
     * The camera scan runs before the permission check, so a selection exists once permission is
     * granted.
     */
    open fun openCamera() {
        initCameraInfo()
        if (ContextCompat.checkSelfPermission(this@AbstractCameraActivity,
                        Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
            if (currentCameraInfo == null) {
                AppLogger.instance.error("无法获取您设备的Camera参数")
                return
            }
            goldenEye.open(cameraView, currentCameraInfo!!, initCallback)
            isCameraOpen = true
        } else {
            // Returns without opening; the answer arrives in onRequestPermissionsResult with this
            // request code.
            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.CAMERA),
                    requestCameraPermissionCode
            )
        }
    }

    /**
     * Example: with a back camera but no front one, switching sets the selection to null, then
     * openCamera rescans and reselects the back camera.
     */
    open fun switchCamera() {
        if (currentCameraInfo == backCameraInfo) {
            currentCameraInfo = fontCameraInfo
        } else if (currentCameraInfo == fontCameraInfo) {
            currentCameraInfo = backCameraInfo
        }
        openCamera()
    }

    /**
     * When the camera is not open this only reopens it, so the first tap may not capture. The
     * progress bar is dismissed here only on error, so onPictureTaken implementations must hide
     * it.
     */
    open fun takePhoto() {
        if (isCameraOpen) {
            showProgressBar()
            goldenEye.takePicture(object : PictureCallback {
                override fun onPictureTaken(picture: Bitmap) {
                    this@AbstractCameraActivity.onPictureTaken(picture)
                }

                override fun onError(t: Throwable) {
                    onPictureError()
                }
            })
        } else {
            openCamera()
        }
    }

    abstract fun onPictureTaken(picture: Bitmap)

    /**
     * Overrides should call super to keep the progress bar dismissed.
     */
    open fun onPictureError() {
        dismissProgressBar()
        AppLogger.instance.error("拍摄异常，您是否授予应用访问摄像机权限？")
    }
}
