/*
 * Hosts the camera screen full-screen with the display kept on. The first time it is built, it
 * makes a CameraFragment from the serialized "spec" extra, passes it to a new CameraPresenter and
 * adds it to camera_frame_layout.
 */
package com.cymezo.IDPhotoVerify.main

import android.view.Window
import android.view.WindowManager
import com.cymezo.IDPhotoVerify.R
import com.cymezo.IDPhotoVerify.base.BaseActivity
import com.cymezo.IDPhotoVerify.model.bean.Spec
import com.cymezo.IDPhotoVerify.util.ActivityUtil

class CameraActivity :BaseActivity() {
    override fun getView(): Int = R.layout.activity_camera

    override fun initStatus() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)//设置屏幕保持常亮, 防屏幕休眠熄灭
        setFullScreen()//全屏显示
    }

    private fun setFullScreen() {
        // Android accepts requestWindowFeature only before setContentView, so this relies on
        // initStatus running before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun initUI() {

    }

    override fun initEvent() {
        // After recreation the FragmentManager restores the fragment, and the null check stops a
        // second copy from being added.
        var cameraFragment: CameraFragment? = supportFragmentManager.findFragmentById(R.id.camera_frame_layout) as CameraFragment?
        if (null == cameraFragment) {
            // If the "spec" extra is missing, this cast to a non-null Spec throws.
            var spec = intent.getSerializableExtra("spec") as Spec
            cameraFragment = CameraFragment.newInstance(spec)
            CameraPresenter(cameraFragment)
            ActivityUtil.addFragment(supportFragmentManager, cameraFragment, R.id.camera_frame_layout)
        }
    }


}
