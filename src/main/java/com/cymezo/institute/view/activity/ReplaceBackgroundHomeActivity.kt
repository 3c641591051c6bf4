/*
 * Lets the user pick a gallery photo, preview it, and pass its path on to
 * ReplacementBackgroundActivity. Tapping the image view opens the picker, and an accepted photo is
 * stored in filePath and loaded into that same view. The choose button moves on only after
 * filePath has been set; otherwise it shows a toast.
 */
package com.cymezo.institute.view.activity

import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.cymezo.gallery.Gallery
import com.cymezo.gallery.model.Photo
import com.cymezo.institute.R
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.util.jumpTo
import com.cymezo.institute.util.onClickListener
import com.cymezo.institute.view.base.BaseActivity
import com.umeng.analytics.MobclickAgent
import java.io.File

class ReplaceBackgroundHomeActivity : BaseActivity() {

    /**
     * Stays null until a photo within the size limit is accepted; a later oversized pick leaves
     * the earlier path in place.
     */
    private var filePath: String? = null

    private fun album() {
        Gallery.with(this)
                .pick { photo: Photo ->
                    val file = File(photo.path!!)
                    // Photos larger than 8 MB are rejected (and not kept)
                    if (file.length() > 1024 * 1024 * 8) {
                        ToastUtil.show(getString(R.string.camera_activity_too_large_photo))
                    } else {
                        filePath = photo.path
                        // INVISIBLE hides the layout but keeps the space it takes up.
                        findViewById<View>(R.id.layoutMain).visibility = View.INVISIBLE
                        Glide.with(this).load(file).into(findViewById<ImageView>(R.id.ivPhoto))
                    }
                }
    }

    override fun initUI() {
        findViewById<Button>(R.id.btChoose).onClickListener {
            if (filePath != null) {
                MobclickAgent.onEvent(this@ReplaceBackgroundHomeActivity, "B_change_choose")
                jumpTo(ReplacementBackgroundActivity::class.java) { intent ->
                    intent.putExtra("path", filePath)
                }
            } else {
                ToastUtil.show("请先上传照片")
            }
        }
        // The preview view also opens the picker, so tapping it again can replace the current
        // choice.
        findViewById<ImageView>(R.id.ivPhoto)
                .onClickListener { album() }
    }

    override fun getView(): Int = R.layout.activity_replacement_background_home

}
