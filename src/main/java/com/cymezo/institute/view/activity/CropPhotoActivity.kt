package com.cymezo.institute.view.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import com.cymezo.institute.R
import com.cymezo.institute.model.bean.apiV2.CropSpecBean
import com.cymezo.institute.model.bean.apiV2.CustomSpecInfo
import com.cymezo.institute.model.bean.apiV2.ShowSpecInfoBean
import com.cymezo.institute.model.bean.apiV2.SpecInfoBean
import com.cymezo.institute.util.FileUtil
import com.cymezo.institute.util.OrderTool
import com.cymezo.institute.util.StatusBarUtil
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.util.doOnSuccess
import com.cymezo.institute.util.jumpTo
import com.cymezo.institute.util.onClickListener
import com.cymezo.institute.util.viewModels
import com.cymezo.institute.view.NoMultiClickListener
import com.cymezo.institute.view.adapter.AdapterCropSpec
import com.cymezo.institute.view.adapter.baseAdapter.OnItemClickListener
import com.cymezo.institute.view.base.BaseActivity
import com.cymezo.institute.view.dialog.CustomSpecDialog
import com.cymezo.institute.view.dialog.SpecInfoDialog
import com.cymezo.institute.view.dialog.open
import com.cymezo.institute.view.model.CropPhotoViewModel
import com.tencent.bugly.crashreport.BuglyLog
import com.umeng.analytics.MobclickAgent
import com.yalantis.ucrop.callback.BitmapCropCallback
import com.yalantis.ucrop.view.GestureCropImageView
import com.yalantis.ucrop.view.OverlayView
import com.yalantis.ucrop.view.TransformImageView
import com.yalantis.ucrop.view.UCropView
import kotlinx.android.synthetic.main.activity_crop_photo.*
import java.io.File

class CropPhotoActivity : BaseActivity() {

    /**
     * Set in initUI from the "path" extra and read again on every onResume to decode the source
     * photo.
     */
    private lateinit var photoPath: String
    /**
     * Backs the spec list adapter. Each entry's isSelected flag drives the highlight, and the code
     * keeps at most one flag set.
     */
    private val cropSpecInfo = arrayListOf<CropSpecBean.CropData>()
    private val model: CropPhotoViewModel by viewModels()
    /**
     * Dimensions of the rotated bitmap, set in dealBitmap. processOptions later uses them for the
     * bitmap cap, the starting aspect ratio and the result size limits.
     */
    private var originalWidth = 0
    private var originalHeight = 0
    /**
     * File name returned by FileUtil.saveBitmap. setImageData resolves it against cacheDir to
     * build the input Uri.
     */
    private var originalImageName = ""
    /**
     * Fallback upper file-size bound used when a spec's maximum converts to null.
     */
    private var originalSize = 0
    /**
     * Output file name inside cacheDir. It is regenerated from the current time on each load, so
     * every load writes to a fresh name.
     */
    private var croppingTempFile = ""


    private lateinit var customSpecDialog: CustomSpecDialog
    private lateinit var specInfoDialog: SpecInfoDialog

    /**
     * Spec currently applied to the crop box; null until the user picks one. onResume reapplies it
     * so the chosen ratio survives a reload of the image.
     */
    private var cropInfo: CustomSpecInfo? = null

    private var mUCropView: UCropView? = null
    /**
     * 绘制图片的主要ImageView
     */
    private var mGestureCropImageView: GestureCropImageView? =
        null

    /**
     * 截取框对象
     */
    private var mOverlayView: OverlayView? = null
    /**
     * 加载图片时，用于显示加载状态的背景View
     */
    private var mBlockingView: View? = null

    override fun getView(): Int = R.layout.activity_crop_photo

    /**
     * Leaves the screen at once when the path extra is null or blank. Otherwise it stores the
     * path, registers the spec observer and then starts loading the spec list.
     */
    override fun initUI() {
        val photoPath = intent.getStringExtra("path")
        if (photoPath.isNullOrBlank()) {
            val dataError = getString(R.string.app_data_error)
            ToastUtil.logError(dataError)
            finish()
            return
        }
        this.photoPath = photoPath
        StatusBarUtil.setStatusColor(this, R.color.itemOrderListBackground)
        // Only successful results rebuild the list; any other state is ignored.
        model.cropSpec.observe(this, Observer {
            it?.doOnSuccess {
                initAdapter(it)
            }
        })
        model.loadCropSpec()
    }

    override fun initEvent() {
        // The progress bar shown here is dismissed in onBitmapCropped once the crop has been
        // written.
        tv_save.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                MobclickAgent.onEvent(this@CropPhotoActivity,"B_cut_save")
                showBaseProgressBar()
                cropAndSaveImage()
            }
        })
        // The request code 8848 must match the one checked in onActivityResult, where the chosen
        // spec is read back.
        layoutSearch.onClickListener {
            val intent = Intent(this, SearchActivity::class.java)
            intent.putExtra("search_switch", -1)
            startActivityForResult(intent, 8848)
        }
    }

    /**
     * adapter
     */
    private fun initAdapter(cropBean: CropSpecBean) {
        // Clearing first makes a reload replace the list rather than append to it. data!! throws
        // if the response carries no list.
        cropSpecInfo.clear()
        cropSpecInfo.addAll(cropBean.data!!)
        val adapter = AdapterCropSpec(this, cropSpecInfo)
        rv_crop_spec_info.adapter = adapter
        adapter.setOnItemClickListener(object : OnItemClickListener<CropSpecBean.CropData> {
            override fun onItemClick(view: View, position: Int, item: CropSpecBean.CropData) {
                showSpecInfo(item)
                // Single selection: every flag is cleared before the tapped item is marked.
                cropSpecInfo.forEach {
                    if (it.isSelected) {
                        it.isSelected = false
                    }
                }
                item.isSelected = true
                // A fresh spec is built from the item. px_size holds [width, height] as strings,
                // so ["295","413"] gives pxWidth 295 and pxHeight 413.
                cropInfo = CustomSpecInfo()
                cropInfo?.let {
                    it.pxWidth = item.px_size[0].toInt()
                    it.pxHeight = item.px_size[1].toInt()
                    // file_size is read as [min, max]. A null entry leaves that bound at the
                    // CustomSpecInfo default.
                    item.file_size?.let {
                        if (it[0] != null) {
                            cropInfo?.fileMin = it[0]?.toInt() ?: 0
                        }
                        if (it[1] != null) {
                            cropInfo?.fileMax = it[1]?.toInt() ?: originalSize
                        }
                    }
                    cropInfo?.dpi = item.ppi
                    cropInfo?.name = item.name
                    cropInfo?.place_params = item.place_params
                    cropInfo?.id = item.spec_id
                    cropInfo?.set_print(item.is_print())
                }
                // Reshapes the crop box to the new ratio, redraws the list highlight, and resets
                // the custom-spec button to unselected.
                changCropBox(cropInfo!!)
                adapter.notifyDataSetChanged()
                changeView(false)
            }
        })
    }

    /**
     * Shows the tapped spec's details in a new dialog. The casts require px_size, mm_size and
     * file_size to be ArrayList instances at runtime.
     */
    private fun showSpecInfo(data: CropSpecBean.CropData) {
        tvSpecName.text = "当前规格：" + data.name
        val showSpecInfoBean = ShowSpecInfoBean()
        showSpecInfoBean.setCrop(true)
        showSpecInfoBean.setSpecName(data.name)
        showSpecInfoBean.setPxSize(data.px_size as ArrayList<String>)
        showSpecInfoBean.setPrintSize(data.mm_size as ArrayList<String>)
        showSpecInfoBean.setPpi(data.ppi)
        // A spec without file_size leaves the file size unset.
        data.file_size?.let {
            showSpecInfoBean.setFileSize(OrderTool.formatFileSize(it as ArrayList<String?>))
        }
        ToastUtil.log("showSpecInfo:$showSpecInfoBean")
        specInfoDialog = SpecInfoDialog(this, showSpecInfoBean)
        specInfoDialog.open(canceledOnTouchOutside = false)
    }

    /**
     * Called from dealBitmap once the image size is known, so the dialog receives the real width
     * and height. The click handler on custom_spec is set again on each call.
     */
    private fun initDialog(width: Int, height: Int, squirt: Int) {
        customSpecDialog = CustomSpecDialog.instance(width, height, squirt)
        customSpecDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialogStyles)
        customSpecDialog.setClickListener(object : CustomSpecDialog.CustomSpecDialogListener {
            // A confirmed custom spec replaces cropInfo with a non-print spec named "自定义", marks
            // the custom button selected and reshapes the box.
            override fun ok(customSpecInfo: CustomSpecInfo) {
                tv_spec_info.text =
                    String.format("%d×%dpx", customSpecInfo.pxWidth, customSpecInfo.pxHeight)
                cropInfo = CustomSpecInfo()
                cropInfo?.let {
                    it.dpi = customSpecInfo.dpi
                    it.fileMax = customSpecInfo.fileMax
                    it.fileMin = customSpecInfo.fileMin
                    it.set_print(false)
                    it.name = "自定义"
                    it.place_params = customSpecInfo.place_params
                    it.pxHeight = customSpecInfo.pxHeight
                    it.pxWidth = customSpecInfo.pxWidth
                }
                changeView(true)
                changCropBox(cropInfo!!)
            }
        })
        custom_spec.setOnClickListener {
            // A DialogFragment that is still added cannot be shown again, so it is dismissed
            // before show.
            if (customSpecDialog.isAdded) {
                customSpecDialog.dismiss()
            }
            customSpecDialog.show(supportFragmentManager, "CustomSpecDialog")
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles the spec picked in SearchActivity. It mirrors the list-tap path, but clears
        // every list selection because the chosen spec does not come from the list.
        if (requestCode == 8848) {
            if (resultCode == Activity.RESULT_OK) {
                val specInfoBean = data?.getSerializableExtra("specInfo") as? SpecInfoBean
                specInfoBean?.let { spec ->
                    cropSpecInfo.forEach {
                        if (it.isSelected) {
                            it.isSelected = false
                        }
                    }
                    // photo_params!! throws if the returned spec carries no parameters.
                    tvSpecName.text = "当前规格：${spec.photo_params!!.spec_name}"

                    cropInfo = CustomSpecInfo()
                    cropInfo?.let {
                        it.pxWidth = spec.photo_params!!.px_size[0].toInt()
                        it.pxHeight = spec.photo_params!!.px_size[1].toInt()
                        spec.photo_params!!.file_size?.let {
                            if (it[0] != null) {
                                cropInfo?.fileMin = it[0]?.toInt() ?: 0
                            }
                            if (it[1] != null) {
                                cropInfo?.fileMax = it[1]?.toInt() ?: originalSize
                            }
                        }
                        cropInfo?.id = spec.photo_params!!.spec_id
                        cropInfo?.dpi = spec.photo_params!!.ppi
                        cropInfo?.name = spec.photo_params!!.spec_name
                        cropInfo?.set_print(spec.photo_params?.is_print())
                        cropInfo?.place_params = spec.photo_params!!.place_params
                    }
                    changCropBox(cropInfo!!)
                    rv_crop_spec_info.adapter?.notifyDataSetChanged()
                    changeView(false)
                }
            }
        }
    }

    /**
     * Makes saving available once any spec is chosen. With true it also highlights the custom
     * button and drops every list selection, so only one source looks selected.
     */
    private fun changeView(selectCustomSpec: Boolean) {
        tv_save.visibility = View.VISIBLE
        if (!selectCustomSpec) {
            custom_spec.background =
                ContextCompat.getDrawable(
                    this,
                    R.drawable.item_rv_spec_background_unselected
                )
        } else {
            custom_spec.background =
                ContextCompat.getDrawable(this, R.drawable.item_rv_spec_background_selected)
            if (cropSpecInfo.size != 0) {
                cropSpecInfo.forEach { it.isSelected = false }
                rv_crop_spec_info.adapter?.notifyDataSetChanged()
            }
        }
    }

    private fun cropAndSaveImage() {
        // UCrop writes the visible crop region to the output Uri given in setImageUri. PNG is
        // lossless, so the quality value of 100 does not change the output.
        mGestureCropImageView!!.cropAndSaveImage(
            Bitmap.CompressFormat.PNG, 100,
            object : BitmapCropCallback {
                override fun onBitmapCropped(
                    resultUri: Uri,
                    offsetX: Int,
                    offsetY: Int, imageWidth: Int, imageHeight: Int
                ) {
                    // The callback arrives asynchronously, so nothing is started if the activity
                    // was destroyed meanwhile.
                    if (!isDestroyed) {
                        ToastUtil.log("resultUri:$resultUri")
                        ToastUtil.log("cropAndSaveImage:$cropInfo")
                        dismissBaseProgressBar()
                        // The preview screen receives the cropped file Uri together with the spec
                        // it must satisfy.
                        this@CropPhotoActivity.jumpTo(CropPreviewActivity::class.java) { intent ->
                            intent.putExtra("uri", resultUri)
                            intent.putExtra("params", cropInfo)
                        }
                    }
                }

                override fun onCropFailure(t: Throwable) {
                    ToastUtil.logError("生成裁剪图片异常:$t")
                    finish()
                }
            })
    }

    /**
     * Rotates the decoded photo by the degree from FileUtil.getRotateDegree, saves it and hands
     * the saved file to the crop view. For example, a 3000×4000 bitmap with degree 90 becomes
     * 4000×3000, and those become the original dimensions.
     */
    private fun dealBitmap(bitmap: Bitmap, degree: Int) {
        showBaseProgressBar()
        val matrix = Matrix()
        if (degree != 0) {
            matrix.setRotate(degree.toFloat())
        }
        try {
            val turnBitmap =
                Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            originalWidth = turnBitmap.width
            originalHeight = turnBitmap.height
            tv_info_of_photo.text =
                String.format("原图像素：%d × %d", originalWidth, originalHeight)
            // The rotated bitmap is written to a file before recycling, because the crop view
            // loads the image from that file rather than from the bitmap.
            originalImageName = FileUtil.saveBitmap(this, turnBitmap)
            initDialog(originalWidth, originalHeight, 5120)
            setImageData(originalImageName)
            turnBitmap.recycle()
            dismissBaseProgressBar()
        } catch (e: Exception) {
            e.printStackTrace()
            dismissBaseProgressBar()
            finish()
            ToastUtil.showToast("图片出错，请重新选择！")
        }
    }

    /**
     * Runs on every resume, so views are rebound and the photo is decoded and processed again each
     * time. If decodeFile returns null, passing it on throws, and the catch logs the error.
     */
    override fun onResume() {
        super.onResume()
        try {
            mUCropView = findViewById<View>(R.id.iv_ucrop) as UCropView
            mGestureCropImageView = mUCropView!!.cropImageView
            mOverlayView = mUCropView!!.overlayView
            mGestureCropImageView!!.setTransformImageListener(mImageListener)
            addBlockingView()
            val file = File(photoPath)
            val bitmap = BitmapFactory.decodeFile(file.absolutePath)
            val degree = FileUtil.getRotateDegree(file.absolutePath)
            dealBitmap(bitmap, degree)
            // Reapplies an earlier spec so returning from the preview keeps the chosen box shape.
            if (cropInfo != null) {
                changCropBox(cropInfo!!)
            }
        } catch (e: Exception) {
            BuglyLog.e("CropPhotoActivity", "onResume", e)
        }
    }

    /**
     * Turns on the dim and grid that processOptions disabled, then sets the same ratio on the
     * overlay and on the image view. For 295×413 the target ratio is about 0.714; a zero pxHeight
     * gives Infinity, because the division is done in floats.
     */
    private fun changCropBox(cropInfo: CustomSpecInfo) {
        tvSpecName.text = "当前规格：${this.cropInfo!!.name}"
        // Semi-transparent ARGB dim over the area outside the box.
        mOverlayView!!.setDimmedColor(0x66303133)
        mOverlayView!!.setShowCropGrid(true)
        mOverlayView!!.setAspectRatioXY(cropInfo.pxWidth, cropInfo.pxHeight)
        mGestureCropImageView!!.setTargetAspectRatio(cropInfo.pxWidth.toFloat() / cropInfo.pxHeight.toFloat())
        // Rescales and moves the image so it fully covers the new crop bounds.
        mGestureCropImageView!!.setImageToWrapCropBounds()
    }

    /**
     * Keeps the crop view faded in only after the image has loaded.
     */
    private val mImageListener: TransformImageView.TransformImageListener =
        object : TransformImageView.TransformImageListener {
            override fun onRotate(currentAngle: Float) {}
            override fun onScale(currentScale: Float) {}
            override fun onLoadComplete() {
                mUCropView!!.animate().alpha(1f).setDuration(300)
                    .setInterpolator(AccelerateInterpolator())
                // Lets touches pass through the blocking view once loading is done.
                mBlockingView!!.isClickable = false
            }

            // A load failure closes the screen.
            override fun onLoadFailure(e: Exception) {
                ToastUtil.logError("加载图片失败：$e")
                finish()
            }
        }

    /**
     * Stops any running scale or wrap animation while the activity is not visible.
     */
    override fun onStop() {
        super.onStop()
        if (mGestureCropImageView != null) {
            mGestureCropImageView!!.cancelAllAnimations()
        }
    }

    /**
     * Must run before setImageUri, as setImageData does, so the options are in place when the
     * image loads.
     */
    private fun processOptions() {
        // Gestures options
        mGestureCropImageView!!.isScaleEnabled = true
        mGestureCropImageView!!.isRotateEnabled = false
        // The bitmap cap is set to the longer side so the image is not downsampled on load; for
        // 4000×3000 the cap is 4000.
        if (originalWidth < originalHeight) {
            mGestureCropImageView!!.maxBitmapSize = originalHeight

        } else {
            mGestureCropImageView!!.maxBitmapSize = originalWidth
        }
        mGestureCropImageView!!.maxScaleMultiplier = 4f
        mGestureCropImageView!!.setImageToWrapCropBoundsAnimDuration(500)

        // Crop image view options
        mOverlayView!!.freestyleCropMode = OverlayView.FREESTYLE_CROP_MODE_DISABLE
        mOverlayView!!.setDimmedColor(Color.TRANSPARENT)
        mOverlayView!!.setCircleDimmedLayer(false)
        mOverlayView!!.setShowCropFrame(false)
        mOverlayView!!.setShowCropGrid(false)

        if (originalWidth > 0 && originalHeight > 0) {
            mGestureCropImageView!!.targetAspectRatio =
                originalWidth / originalHeight.toFloat()
        } else {
            mGestureCropImageView!!.targetAspectRatio = 0f
        }

        // Result bitmap max size options
        val maxSizeX = originalWidth
        val maxSizeY = originalHeight
        if (maxSizeX > 0 && maxSizeY > 0) {
            mGestureCropImageView!!.setMaxResultImageSizeX(maxSizeX)
            mGestureCropImageView!!.setMaxResultImageSizeY(maxSizeY)
        }
    }


    /**
     * 设置需要裁剪的图片
     */
    private fun setImageData(imagePath: String) {
        // Points the crop view at the saved rotated image and at a new output file, both under
        // cacheDir.
        val inputUri = Uri.parse("file://$cacheDir${File.separator}$imagePath")
        ToastUtil.log("原图Uri:$inputUri")
        croppingTempFile = System.currentTimeMillis().toString() + "temp.jpg"
        val outputUri =
            Uri.parse(
                "file://" + cacheDir + File.separator + croppingTempFile
            )
        ToastUtil.log("裁剪图Uri:$outputUri")
        processOptions()
        if (inputUri == null || outputUri == null) {
            ToastUtil.logError("加载图片异常！")
            finish()
            return
        }
        try {
            mGestureCropImageView!!.setImageUri(inputUri, outputUri)
        } catch (e: Exception) {
            ToastUtil.logError("加载图片异常！$e")
            finish()
        }
    }


    /**
     * Added only once. It covers the area below the toolbar and, being clickable, takes touches
     * until onLoadComplete releases it. The BELOW rule only works because the toolbar's parent is
     * expected to be a RelativeLayout.
     */
    private fun addBlockingView() {
        if (mBlockingView == null) {
            mBlockingView = View(this)
            val lp = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            lp.addRule(RelativeLayout.BELOW, R.id.toolbar)
            mBlockingView!!.layoutParams = lp
            mBlockingView!!.isClickable = true
            (findViewById<View>(R.id.toolbar).parent as ViewGroup).addView(mBlockingView)
        }
    }
}
