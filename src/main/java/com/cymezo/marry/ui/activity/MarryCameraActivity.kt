/*
 * Shows a camera preview with a guide-line overlay and sends either a captured picture or an album
 * photo of up to 8 MiB to model.upImg, with a progress bar showing until the view model reports
 * back. A rotation-vector listener, registered in onStart and removed in onStop, sorts the phone's
 * roll into 0, 90 or 270 and turns the overlay bitmap and three buttons to match. Once the key
 * LiveData holds a non-blank value, model.manufacture runs with it. A successful taskResult then
 * opens MarryPreviewActivity with that key and the taskId.
 */
package com.cymezo.marry.ui.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.core.view.isVisible
import com.cymezo.gallery.Gallery
import com.cymezo.institute.R
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.util.doOnSuccess
import com.cymezo.institute.util.jumpTo
import com.cymezo.institute.util.onClickListener
import com.cymezo.institute.view.base.BaseActivity
import com.cymezo.marry.ui.dialog.MarryGuideDialog
import com.cymezo.marry.ui.model.MarryCameraViewModel
import com.lxj.xpopup.XPopup
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Facing
import kotlinx.android.synthetic.main.activity_marry_camera.*
import java.io.File

class MarryCameraActivity : BaseActivity(), SensorEventListener {
    override fun getView() = R.layout.activity_marry_camera

    private fun album() {
        Gallery.with(this).pickPhoto {
            val f = File(it.path)
            // The limit is 8 * 1024 * 1024 = 8,388,608 bytes; a larger file only gets a toast and
            // never reaches the model.
            if (f.length() > 8 * 1024 * 1024) {
                ToastUtil.showToast(getString(R.string.camera_activity_too_large_photo))
            } else {
                showBaseProgressBar()
                model.upImg(f)
            }
        }
    }

    /**
     * Each bitmap is decoded on first use only, so an orientation the device never takes costs no
     * decode; onStart always forces the 0-degree one.
     */
    private val rotation0Bitmap by lazy {
        createRotatedBitmap(0f)
    }

    private val rotation90Bitmap by lazy {
        createRotatedBitmap(90f)
    }

    private val rotation270Bitmap by lazy {
        // A -90 degree turn is what the 270 state shows.
        createRotatedBitmap(-90f)
    }

    /**
     * lastRotationState drops repeated sensor classifications, while appliedRotation records what
     * the views currently show, so applyRotation(0) can skip work when nothing was turned.
     */
    private var lastRotationState = 0
    private var appliedRotation = 0

    private fun applyRotation(rotation: Int) {
        when (rotation) {
            270 -> {
                line.setImageBitmap(rotation270Bitmap)
                ivQuestion.animate().rotation(-90f)
                tv_camera_album.animate().rotation(-90f)
                tvSwitchCamera.animate().rotation(-90f)
                appliedRotation = 270
            }
            90 -> {
                line.setImageBitmap(rotation90Bitmap)
                ivQuestion.animate().rotation(90f)
                tv_camera_album.animate().rotation(90f)
                tvSwitchCamera.animate().rotation(90f)
                appliedRotation = 90
            }
            0 -> {
                // Returns early when the views are already upright, as on a 0 reading before any
                // turn.
                if (appliedRotation == 0) {
                    return
                }
                line.setImageBitmap(rotation0Bitmap)
                ivQuestion.animate().rotation(0f)
                tv_camera_album.animate().rotation(0f)
                tvSwitchCamera.animate().rotation(0f)
                appliedRotation = 0
            }
        }
    }

    override fun initEvent() {
        camera_take_photo.onClickListener {
            cameraView.takePicture()
        }

        tv_camera_album.onClickListener {
            album()
        }

        tvSwitchCamera.onClickListener {
            // Any facing other than BACK switches to BACK.
            cameraView.facing = if (cameraView.facing == Facing.BACK) {
                Facing.FRONT
            } else {
                Facing.BACK
            }
        }

        ivTips.setOnClickListener { it.isVisible = false }

        // The dialog is built once and reused on every tap.
        val guideDialog = MarryGuideDialog(this)

        ivQuestion.onClickListener {
            XPopup.Builder(this)
                .asCustom(guideDialog)
                .show()
        }
    }

    override fun initUI() {
        // Hides the tips after 5000 ms, unless the activity is finishing or the user has already
        // hidden them.
        ivTips.postDelayed({
            if (!isFinishing && ivTips.isVisible)
                ivTips.isVisible = false
        }, 5000)

        model.key.observe(this) {
            // A null or blank key is ignored, so manufacture only starts from a real key.
            if (!it.isNullOrBlank()) {
                model.manufacture(it)
            }
        }

        model.error.observe(this) {
            dismissBaseProgressBar()
            ToastUtil.showError(it)
        }

        model.taskResult.observe(this) {
            // Null results leave the progress bar showing; the preview opens only on success, with
            // the key read from the LiveData at that moment.
            if (it != null) {
                dismissBaseProgressBar()
                it.doOnSuccess {
                    jumpTo(MarryPreviewActivity::class.java) {
                        it.putExtra("key", model.key.value)
                        it.putExtra("taskId", model.taskId)
                    }
                }
            }
        }

        cameraView.addCameraListener(cameraListener)
        cameraView.setLifecycleOwner(this)
    }

    private val modelDelegate = lazy(MarryCameraViewModelInitializer(activity = this))
    private val model: MarryCameraViewModel
        get() = modelDelegate.value as MarryCameraViewModel

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }

    private val rotationMatrix = FloatArray(16)
    private val remappedRotationMatrix = FloatArray(16)
    private val orientationAngles = FloatArray(3)
    override fun onSensorChanged(event: SensorEvent) {

        // Remapping onto X and Z treats the phone as held upright, so the pitch and roll that
        // getOrientation reports are relative to a vertical screen; the loop below turns radians
        // into degrees in place.
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
        SensorManager.remapCoordinateSystem(rotationMatrix,
            SensorManager.AXIS_X, SensorManager.AXIS_Z,
            remappedRotationMatrix)
        SensorManager.getOrientation(remappedRotationMatrix, orientationAngles)

        for (i in 0..2) {
            orientationAngles[i] = Math.toDegrees(orientationAngles[i].toDouble()).toFloat()
        }
        // Ignore readings while the pitch is near 90 degrees
        if (orientationAngles[1] in 75.0f..105.0f) {
            return
        }

        // Roll from 46 to 135 inclusive maps to 270; roll strictly between -135 and -46 maps to
        // 90; anything else maps to 0. For example, a roll of 60 gives 270, and the overlay turns
        // by -90.
        if (orientationAngles[2] in 46.0f..135.0f) {
            if (lastRotationState == 270) {
               return
            }
            lastRotationState = 270
            applyRotation(270)
        }else if (orientationAngles[2] > -135f && orientationAngles[2] < -46f ) {
            if (lastRotationState == 90) {
                return
            }
            lastRotationState = 90
            applyRotation(90)
        }else {
            if (lastRotationState == 0) {
                return
            }
            lastRotationState = 0
            applyRotation(0)
        }
    }

    private val sensorManager : SensorManager by lazy {
        getSystemService(SENSOR_SERVICE) as SensorManager
    }

    override fun onStart() {
        super.onStart()
        // Registers only if the device has a rotation-vector sensor; without one the overlay stays
        // upright.
        sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)?.let { sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI) }
        // Resets the overlay to the upright bitmap on each start.
        line.setImageBitmap(rotation0Bitmap)
    }



    override fun onStop() {
        super.onStop()
        sensorManager.unregisterListener(this)
    }
    private fun createRotatedBitmap(degrees: Float): Bitmap {
        ToastUtil.showDebug("为$degrees 创建bitmap")
        val linebitmap = BitmapFactory.decodeResource(resources, R.mipmap.marry_camera_line)

        if (degrees == 0f) {
            return linebitmap
        }

        val matrix = Matrix()
        matrix.setRotate(degrees)
        // Rotated versions are also scaled by 1.2, so a 100x200 source becomes about 240x120,
        // while the 0-degree bitmap is the raw decode.
        matrix.postScale(1.2f, 1.2f)
        return Bitmap.createBitmap(linebitmap, 0, 0, linebitmap.width, linebitmap.height, matrix, true)
    }

    private val cameraListener = object : CameraListener() {
        override fun onPictureTaken(result: PictureResult) {
            // The progress bar shown here is dismissed by the error observer or by a non-null
            // taskResult.
            showBaseProgressBar()
            model.upImg(result.data)
        }
    }
}
