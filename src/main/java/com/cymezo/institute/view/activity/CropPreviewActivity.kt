/*
 * Reads the cropped file's path from the "uri" extra and the spec from "params". It decodes the
 * file once, for the preview and for the price dialog, and keeps the File for the upload. A save
 * click opens CropDialog with that bitmap, and its pay callback checks the network, shows the base
 * progress bar and hands the file's bytes and the spec to CropPhotoPresenter. showDialog and
 * dismissDialog of CropPhotoContract.IView map to the base progress bar.
 */
package com.cymezo.institute.view.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.cymezo.institute.R
import com.cymezo.institute.model.bean.apiV2.CropSpecBean
import com.cymezo.institute.model.bean.apiV2.CustomSpecInfo
import com.cymezo.institute.util.NetworkUtil
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.view.NoMultiClickListener
import com.cymezo.institute.view.base.BaseActivity
import com.cymezo.institute.view.dialog.CropDialog
import com.cymezo.institute.view.dialog.open
import java.io.File

/**
 * Shows the photo cropped by CropPhotoActivity (extras "uri" and "params"). Saving shows the
 * price (CropDialog); paying uploads the crop, creates the crop order and opens the payment
 * (CropPhotoPresenter).
 */
class CropPreviewActivity : BaseActivity(), CropPhotoContract.IView {

    /**
     * Set in initEvent and released in onDestroy.
     */
    private lateinit var cropPhotoPresenter: CropPhotoPresenter
    /**
     * The cropped file itself; its bytes are read only when the user pays.
     */
    private var cropFile: File? = null
    private var cropInfo: CustomSpecInfo? = null
    /**
     * BitmapFactory.decodeFile returns null for an undecodable file, and then the save button does
     * nothing.
     */
    private var cropBitmap: Bitmap? = null

    override fun getView(): Int = R.layout.activity_crop_preview

    override fun initUI() {
        val uri = intent.getParcelableExtra<Uri>("uri")
        cropInfo = intent.getSerializableExtra("params") as? CustomSpecInfo
        val path = uri?.path
        // A missing uri, missing or wrong-typed params, or a file that no longer exists all end
        // the screen with an error toast before any view is filled.
        if (path == null || cropInfo == null || !File(path).exists()) {
            ToastUtil.showError(getString(R.string.app_data_error))
            finish()
            return
        }
        cropFile = File(path)
        cropBitmap = BitmapFactory.decodeFile(path)
        findViewById<ImageView>(R.id.iv_crop_preview).setImageBitmap(cropBitmap)
        // cropInfo was checked as non-null above; the !! is needed only because it is a mutable
        // property.
        findViewById<TextView>(R.id.tv_crop_spec_name).text = cropInfo!!.name
        // For example, "295 × 413 px  |  300 dpi".
        findViewById<TextView>(R.id.tv_crop_spec_info).text = String.format(
            "%d × %d px  |  %d dpi", cropInfo!!.pxWidth, cropInfo!!.pxHeight, cropInfo!!.dpi
        )
    }

    override fun initEvent() {
        cropPhotoPresenter = CropPhotoPresenter(this)
        // NoMultiClickListener drops taps that come within a second of the last one, so a quick
        // double tap opens one dialog.
        findViewById<Button>(R.id.bt_crop_save).setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                val bitmap = cropBitmap ?: return
                val dialog = CropDialog(this@CropPreviewActivity, bitmap, cropInfo!!)
                dialog.setClickListener(object : CropDialog.DialogCropPayCallBack {
                    override fun dialogCropPay() {
                        // When offline, the tap only shows a warning; no progress bar is shown and
                        // no upload starts.
                        if (!NetworkUtil.isConnected(this@CropPreviewActivity)) {
                            ToastUtil.showWarning("未检测到网络")
                            return
                        }
                        showDialog()
                        // The whole file is read into memory here on the click's thread; a null
                        // cropFile passes null bytes.
                        cropPhotoPresenter.getUploadAddress(cropFile?.readBytes(), cropInfo!!)
                    }
                })
                dialog.open()
            }
        })
    }

    override fun showDialog() {
        showBaseProgressBar()
    }

    override fun dismissDialog() {
        dismissBaseProgressBar()
    }

    /**
     * The preview shows one chosen spec; it never asks the presenter for the spec list.
     */
    override fun initAdapter(cropSpecBean: CropSpecBean) {
    }

    override fun setPresenter(presenter: CropPhotoContract.Presenter) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the presenter after super.onDestroy(), while DetectionResultActivity releases
        // its presenter before.
        cropPhotoPresenter.unSubscribe()
    }
}
