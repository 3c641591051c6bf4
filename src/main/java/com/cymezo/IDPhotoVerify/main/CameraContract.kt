package com.cymezo.IDPhotoVerify.main

import android.content.Context
import android.view.View
import com.cymezo.institute.view.base.BasePresenter
import com.cymezo.IDPhotoVerify.base.BaseView
import com.cymezo.IDPhotoVerify.camera.CameraView
import com.cymezo.IDPhotoVerify.model.bean.Spec

/**
 * The camera screen (CameraFragment inside CameraActivity) and CameraPresenter, which turns a shot
 * or an album picture into an uploaded ID photo.
 */
class CameraContract {

    interface IView : BaseView<Presenter> {
        /** Releases what the view holds (the camera preview). */
        fun onDestroyView()

        /** A shot is being taken: the capture indicator shows. */
        fun startCapture()

        /** The capture indicator goes away. */
        fun stopLoading()

        fun showLoading(text: String)
        fun hideLoading()
        fun showMessage(text: String)

        /** False once the screen is gone, so late results open nothing. */
        fun isActive(): Boolean

        /** Degrees the camera picture must be turned to stand upright. */
        fun getRotation(): Int
    }

    interface Presenter : BasePresenter {
        fun releaseFaceModule()
        fun disposeComposite()
        fun initFaceModule(context: Context, spec: Spec)
        fun takePic(takePicView: View, cameraView: CameraView?, context: Context)

        /** type: 0 camera shot (turned by getRotation), 1 album picture. */
        fun detector(data: ByteArray?, type: Int, context: Context)
        fun chooseAlbum(cameraFragment: CameraFragment)
        fun turnCamera(cameraView: CameraView?)
    }
}
