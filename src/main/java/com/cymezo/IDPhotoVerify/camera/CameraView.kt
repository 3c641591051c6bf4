/*
 * A SurfaceView that shows a camera preview and hands all camera work to a CameraManager. The
 * surface lifecycle drives the camera: when the surface is created the camera opens on the view's
 * holder, and when it is destroyed the camera is released. Size changes are only logged. A press
 * on the view goes through performClick, which asks the manager to refocus. The public methods
 * pass reopening, releasing, capturing, switching and degree queries to the same manager.
 */
package com.cymezo.IDPhotoVerify.camera

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.cymezo.IDPhotoVerify.util.LogUtil

class CameraView : SurfaceView, SurfaceHolder.Callback {

    override fun performClick(): Boolean {
        super.performClick()
        LogUtil.ToastUtil.log("focusCamera")
        cameraManager.focusCamera()
        return true
    }

    fun getDegree():Int{
        return cameraManager.getCameraDegree()
    }

    // Touching the preview triggers a refocus
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.getAction()) {
            MotionEvent.ACTION_DOWN ->
                performClick()
        }
        return super.onTouchEvent(event)
    }

    private lateinit var cameraManager: CameraManager
    private var surfaceHolder: SurfaceHolder? = null

    constructor(context: Context):super(context){
        initView(context)

    }

    constructor(context: Context,attrs: AttributeSet):super(context, attrs){
        initView(context)
    }

    /**
     * Both constructors run this, so the lateinit manager is set before any callback or public
     * method touches it.
     */
    private fun initView(context:Context) {
        cameraManager = CameraManager(context)
        surfaceHolder = this.holder
        surfaceHolder!!.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        // Without this registration the surface callbacks below never fire, so the camera would
        // never open or release.
        surfaceHolder!!.addCallback(this)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        LogUtil.ToastUtil.log("surfaceCreated")
        cameraManager.openCamera(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        LogUtil.ToastUtil.log("surfaceChanged")
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        LogUtil.ToastUtil.log("surfaceDestroyed")
        cameraManager.releaseCamera()
    }
    fun refreshCamera() {
        cameraManager.openCamera(this.holder)
    }

    fun release(){
        cameraManager.releaseCamera()
    }

    fun takePicture(listener: TakePictureListener) {
        cameraManager.takePicture(listener)
    }

    fun switchCamera() {
        cameraManager.switchCamera(holder)
    }

}
