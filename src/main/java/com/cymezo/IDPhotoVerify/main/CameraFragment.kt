/*
 * Builds the camera screen and passes every user action to the presenter, which does all work on
 * the picture. The presenter arrives through setPresenter and must be set before onCreate, because
 * onCreate hands the "spec" argument to initFaceModule through it. While the presenter is null,
 * each of its calls is skipped. Album picks come back in onActivityResult, are checked for path
 * and size, and go to detector as type 1. Teardown is spread over three steps: onStop
 * unsubscribes, onDestroyView frees the preview and the dialog, and onDestroy frees the face
 * module.
 */
package com.cymezo.IDPhotoVerify.main

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.cymezo.IDPhotoVerify.R
import com.cymezo.IDPhotoVerify.camera.CameraView
import com.cymezo.IDPhotoVerify.http.galleryRequestCode
import com.cymezo.IDPhotoVerify.model.bean.Spec
import com.cymezo.IDPhotoVerify.tool.FileUtils
import java.io.File

/**
 * The camera of CameraActivity: live preview with the eye line, the shutter, the album and the
 * switch of front and back camera. Everything done with the picture is the presenter's work.
 */
class CameraFragment : Fragment(), CameraContract.IView {

    private var presenter: CameraContract.Presenter? = null
    private var cameraView: CameraView? = null
    private var captureLoading: ProgressBar? = null
    private var progressDialog: ProgressDialog? = null

    companion object {
        /**
         * Stores the spec under "spec", the key onCreate reads. A fragment made without this has
         * null arguments, and the cast to Spec in onCreate then throws.
         */
        fun newInstance(spec: Spec): CameraFragment {
            val fragment = CameraFragment()
            val args = Bundle()
            args.putSerializable("spec", spec)
            fragment.arguments = args
            return fragment
        }
    }

    override fun setPresenter(presenter: CameraContract.Presenter) {
        this.presenter = presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val spec = arguments?.getSerializable("spec") as Spec
        presenter?.initFaceModule(requireContext(), spec)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_camera, container, false)
        cameraView = root.findViewById(R.id.camera_surface_view)
        captureLoading = root.findViewById(R.id.camera_capture_loading)
        // 眼睛的位置线：预览按3:4的高宽比，线距离上边为预览高度的0.56
        val eyeLine = root.findViewById<ImageView>(R.id.camera_eye_line)
        // Worked example: a screen 1080 px wide gives a preview 1440 px high, so the top margin is
        // (1440 * 0.56).toInt() = 806 px.
        val previewHeight = (resources.displayMetrics.widthPixels * (4 / 3.0)).toInt()
        val eyeLineParams = eyeLine.layoutParams as ViewGroup.MarginLayoutParams
        eyeLineParams.setMargins(0, (previewHeight * 0.56).toInt(), 0, 0)
        eyeLine.layoutParams = eyeLineParams

        // takePic also receives the pressed button, so the presenter can act on the shutter view
        // itself.
        root.findViewById<Button>(R.id.camera_take_pic).setOnClickListener { v ->
            presenter?.takePic(v, cameraView, requireContext())
        }
        root.findViewById<Button>(R.id.camera_album).setOnClickListener { presenter?.chooseAlbum(this) }
        root.findViewById<Button>(R.id.camera_switch).setOnClickListener { presenter?.turnCamera(cameraView) }

        // Built once per view. It cannot be cancelled, so it stays up until hideLoading dismisses
        // it.
        progressDialog = ProgressDialog(requireContext()).apply {
            setTitle(getString(R.string.dialog_title_local))
            setMessage(getString(R.string.camera_activity_line_to_deal))
            setCancelable(false)
        }
        return root
    }

    override fun onStop() {
        super.onStop()
        presenter?.unSubscribe()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cameraView?.release()
        // Dismissed here so the dialog does not outlive the fragment's view.
        progressDialog?.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // 释放人脸检测模块，取消未完成的任务
        presenter?.releaseFaceModule()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Continues only for an album pick that succeeded and returned an Intent. Every other
        // result is ignored without a message.
        if (requestCode != galleryRequestCode || resultCode != Activity.RESULT_OK || data == null) {
            return
        }
        val path = FileUtils.getPathFromUri(data.data, requireContext())
        if (TextUtils.isEmpty(path)) {
            showMessage(getString(R.string.not_find_picture_path))
            return
        }
        val file = File(path)
        // 超过10M的图片不处理
        if (file.length() > 10 * 1024 * 1024) {
            showMessage(getString(R.string.camera_activity_too_large_photo))
            return
        }
        // Type 1 marks an album picture, so the camera rotation from getRotation is not applied to
        // it.
        presenter?.detector(file.readBytes(), 1, requireContext())
    }

    override fun startCapture() {
        captureLoading?.visibility = View.VISIBLE
    }

    override fun stopLoading() {
        captureLoading?.visibility = View.GONE
    }

    override fun showLoading(text: String) {
        progressDialog?.setMessage(text)
        // If the dialog is already showing, only its message changes.
        if (progressDialog?.isShowing == false) {
            progressDialog?.show()
        }
    }

    override fun hideLoading() {
        // Also hides the capture indicator, so one call clears both kinds of loading.
        captureLoading?.visibility = View.GONE
        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
        }
    }

    override fun showMessage(text: String) {
        Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show()
    }

    /**
     * Becomes false once the fragment is detached from its activity.
     */
    override fun isActive(): Boolean = isAdded

    /**
     * Falls back to 0 degrees when there is no camera view.
     */
    override fun getRotation(): Int = cameraView?.getDegree() ?: 0
}
