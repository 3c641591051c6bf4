/*
 * Lets the user pick a photo from the gallery, preview it, and pass its path on to
 * CropPhotoActivity. Tapping ivPhoto calls album(), whose callback checks the photo's size, shows
 * it and stores its path in filePath. filePath is the only state shared with btChooseSpec's
 * handler, which moves on only once a photo has been accepted. Both taps log an analytics event
 * first.
 */
package com.cymezo.institute.view.activity

import android.graphics.BitmapFactory
import android.view.View
import com.cymezo.gallery.Gallery
import com.cymezo.gallery.model.Photo
import com.cymezo.institute.R
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.util.jumpTo
import com.cymezo.institute.util.onClickListener
import com.cymezo.institute.view.base.BaseActivity
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_crop_home.*
import java.io.File

class CropHomeActivity : BaseActivity() {

    /**
     * Stays null until a photo passes both size checks; a later rejected pick keeps the earlier
     * value.
     */
    private var filePath: String? = null

    override fun getView(): Int = R.layout.activity_crop_home

    override fun initUI() {
    }

    private fun album() {
        Gallery.with(this)
            .selectPhoto { photo: Photo ->
                val file = File(photo.path)
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                // Reads only width and height into bounds, without allocating pixels; the estimate
                // below uses 4 bytes per pixel as a Long to avoid Int overflow, e.g. 6000×5000×4 =
                // 120,000,000, which is rejected.
                BitmapFactory.decodeFile(file.absolutePath, bounds)
                // Reject photos whose bitmap would exceed 100 MB before decoding the pixels
                if (bounds.outWidth.toLong() * bounds.outHeight * 4 > 104857600) {
                    ToastUtil.showToast("照片像素过高，建议您更换分辨率较低的照片")
                    return@selectPhoto
                }
                // A failed full decode returns quietly, leaving filePath and the preview
                // unchanged.
                val bitmap = BitmapFactory.decodeFile(file.absolutePath) ?: return@selectPhoto
                // Reject photos whose decoded bitmap exceeds 100 MB
                if (bitmap.byteCount > 104857600) {
                    ToastUtil.showToast("照片像素过高，建议您更换分辨率较低的照片")
                    bitmap.recycle()
                } else {
                    filePath = photo.path
                    // INVISIBLE hides layoutMain but keeps the space it takes up in the layout.
                    layoutMain.visibility = View.INVISIBLE
                    ivPhoto.setImageBitmap(bitmap)
                }

            }
    }

    override fun initEvent() {

        btChooseSpec.onClickListener {
            MobclickAgent.onEvent(this@CropHomeActivity, "B_cut_choose")
            if (filePath != null) {
                // Only the path goes along as the "path" extra; the decoded bitmap is not passed
                // on.
                this@CropHomeActivity.jumpTo(CropPhotoActivity::class.java) {
                    it.putExtra("path", filePath)
                }
            } else {
                ToastUtil.showToast("请先上传照片")
            }
        }
        ivPhoto.onClickListener {
            MobclickAgent.onEvent(this@CropHomeActivity, "B_cut_upload")
            album()
        }
    }
}
