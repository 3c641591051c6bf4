/*
 * Shows the camera screen in full screen with the display kept on, and places a CameraFragment in
 * its frame layout. A CameraPresenter is built around the fragment only when the fragment is newly
 * created.
 */
package com.cymezo.IDPhotoVerify.main

import android.view.Window
import android.view.WindowManager
import com.cymezo.IDPhotoVerify.R
import com.cymezo.IDPhotoVerify.base.BaseActivity
import com.cymezo.IDPhotoVerify.util.FragmentHelper

class CameraActivity1 : BaseActivity(){

    override fun getView(): Int =R.layout.activity_camera

    override fun initStatus(){
        // requestWindowFeature must run before the content view is set, so initStatus has to be
        // called before the layout is applied.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        //全屏化
        setFullScreen()
    }
    /**
     * 全屏化
     */
    private fun setFullScreen(){
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        //去除信息栏
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun initEvent() {
    }

    override fun initUI() {
        //添加Fragment
        var homeFragment = supportFragmentManager.findFragmentById(R.id.camera_frame_layout) as CameraFragment?


        if (homeFragment ==null){
            // Only create a fragment when none is in the container, such as on a first launch, so
            // that a restored fragment is not added twice.
            homeFragment = CameraFragment.CameraFragmentFactory.create()

            val homePresenter = CameraPresenter(homeFragment)

            FragmentHelper.addFragment(
                    supportFragmentManager,
                    homeFragment,
                    R.id.camera_frame_layout
            )
        }

    }
}
