/*
 * Runs the camera screen that takes or picks a photo, uploads it and opens ManufactureActivity
 * with the manufacture result. initUI reads the launch extras and wires the ViewModel observers. A
 * shot from cameraListener or a picture from album goes to the presenter's upload. uploadSuccess
 * stores the key and starts model.manufactureTask, whose result observer calls goManufacture. Spec
 * changes go through getSpecDetail to saveSpecInfo, which refreshes cropInformation and the guide
 * overlay. specId, specInfo, cropInformation, cameraTurn and upKey are shared across these
 * callbacks.
 */
package com.cymezo.institute.view.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.cymezo.gallery.Gallery
import com.cymezo.group.network.bean.CustomParamsSpec
import com.cymezo.institute.R
import com.cymezo.institute.model.bean.apiV2.ManufactureBean
import com.cymezo.institute.model.bean.apiV2.SearchSpecIdBean
import com.cymezo.institute.model.bean.apiV2.SpecInfoBean
import com.cymezo.institute.model.bean.apiV2.SpecsGroupBean
import com.cymezo.institute.util.CropBitmapHelper
import com.cymezo.institute.util.DensityHelper
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.view.NoMultiClickListener
import com.cymezo.institute.view.base.BaseActivity
import com.cymezo.institute.view.dialog.EnvironmentVerifyDialog
import com.cymezo.institute.view.dialog.MessageDialog
import com.cymezo.institute.view.dialog.SearchSpecDialog
import com.cymezo.institute.view.dialog.open
import com.cymezo.institute.view.model.PollingManufactureViewModel
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Facing
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_new_camera.*
import java.io.ByteArrayOutputStream
import java.io.File

class NewCameraActivity : BaseActivity(), NewCameraContract.IView {

    // 权限提示弹窗
    private val permissionsDialog1 by lazy { MessageDialog(this, -1) }
    /**
     * Created on first access. go2System reuses this one instance and dismisses it if showing
     * before setting its listener again.
     */
    private val permissionsDialog2 by lazy { MessageDialog(this, 0) }

    // 编辑规格
    private lateinit var newCameraPresenter: NewCameraPresenter
    private lateinit var searchSpecDialog: SearchSpecDialog
    private lateinit var environmentVerifyDialog: EnvironmentVerifyDialog

    /**
     * Set to true once the user declines the settings prompt in go2System.
     */
    private var isFirstPermissions = false

    /**
     * Stays 0 until a spec arrives from the intent, the spec dialog, SearchActivity or
     * ManufactureActivity. It is sent with the manufacture task only when customParams is null.
     */
    private var specId: Int = 0
    /**
     * Flipped on each camera toggle. It picks the turn icon and is passed to CropBitmapHelper for
     * the overlay.
     */
    private var cameraTurn = false
    /**
     * Filled by saveSpecInfo. While it is null, changeAuxiliaryLine draws nothing.
     */
    private var cropInformation: SearchSpecIdBean.CropInformation? = null
    private var specInfo: SpecInfoBean? = null
    /**
     * Cached after the first fetch, so later taps open the spec dialog without a network round
     * trip.
     */
    private var specsGroupInfo: SpecsGroupBean? = null
    private lateinit var fromWhere: String
    /**
     * Key of the last successful upload. The result observer needs it because goManufacture takes
     * it separately from the ManufactureBean.
     */
    private var upKey: String? = null
    /**
     * Only set in the CommunityGuidePageActivity flow. When it is non-null, the manufacture spec
     * id becomes -4 and the share and coupon codes are forwarded.
     */
    private var customParams: CustomParamsSpec? = null
    private var shareCode: String? = null
    private var couponCode: String? = null

    override fun getView(): Int {
        return R.layout.activity_new_camera
    }

    override fun initUI() {
        ImmersionBar.with(this).init()
        newCameraPresenter = NewCameraPresenter(this)
        newCameraPresenter.initIdPhoto(this)
        // The !! throws if the launcher omitted the fromWhere extra.
        fromWhere = intent.getStringExtra("fromWhere")!!
        if (fromWhere == "search") {
            // The cast needs a non-null SpecInfoBean with photo_params. The detail fetch then
            // reaches saveSpecInfo, which draws the overlay.
            specInfo = intent.getSerializableExtra("specInfo") as SpecInfoBean
            specId = specInfo!!.photo_params!!.spec_id
            newCameraPresenter.getSpecDetail(specId)
        }
        if (fromWhere == "CommunityGuidePageActivity") {
            // Custom params fix the spec here, so the spec picker is hidden.
            tv_camera_spec.visibility = View.GONE
            iv_camera_spec.visibility = View.GONE
            customParams = (intent.getSerializableExtra("customParams") as? CustomParamsSpec)
            shareCode = intent.getStringExtra("shareCode")
            couponCode = intent.getStringExtra("couponCode")
            tv_selected_spec.text = "已选规格：" + customParams?.spec_name
        }
        model.error.observe(this, androidx.lifecycle.Observer<String> {
            // Any ViewModel error ends the progress shown for upload or manufacture.
            dismissDialog()
            ToastUtil.showMessage(it)
        })
        model.result.observe(this, androidx.lifecycle.Observer<ManufactureBean?> {
            // Results are ignored until an upload in this activity has set upKey.
            if (it != null && upKey != null) goManufacture(upKey!!, it)
        })
        this.cameraView.addCameraListener(cameraListener)
        // Ties camera open and close to this activity's lifecycle.
        this.cameraView.setLifecycleOwner(this)
    }

    override fun initEvent() {
        // 相机规格
        iv_camera_spec.setOnClickListener(object: NoMultiClickListener(){
            override fun onNoMultiClick(v: View) {
                MobclickAgent.onEvent(this@NewCameraActivity, "B_camera_size")
                showBottomSpecDialog()
            }
        })
        //拍照
        this.camera_take_photo.setOnClickListener(object: NoMultiClickListener(){
            override fun onNoMultiClick(v: View) {
                MobclickAgent.onEvent(this@NewCameraActivity, "B_camera_take")
                takePhoto()
            }
        })
        // 转向摄像头
        iv_camera_turn.setOnClickListener(object: NoMultiClickListener(){
            override fun onNoMultiClick(v: View) {
                cameraTurn = !cameraTurn
                turnCamera()
                changeTurnImage()
            }
        })

        // 相册
        tv_album.setOnClickListener(object: NoMultiClickListener(){
            override fun onNoMultiClick(v: View) {
                MobclickAgent.onEvent(this@NewCameraActivity, "B_camera_photo")
                album()
            }
        })

        // 关闭
        iv_camera_close.setOnClickListener(object: NoMultiClickListener(){
            override fun onNoMultiClick(v: View) {
                finish()
            }
        })

        // 帮助
        iv_camera_question.setOnClickListener(object: NoMultiClickListener(){
            override fun onNoMultiClick(v: View) {
                // Hides the tip banner before opening the photography course.
                if (top_tips.visibility == View.VISIBLE) top_tips.visibility = View.GONE
                newCameraPresenter.raiders("photography_course")
            }
        })

    }


    private val model: PollingManufactureViewModel by viewModels()

    // 设置头部文字
    private fun setTopText(text: String?) {
        // For a name X this shows "已选规格 : X". The separator differs from the one used in initUI.
        tv_selected_spec.text = String.format("已选规格 : %s", text)
    }

    // 检测用户环境
    override fun showEnvironmentVerifyDialog(results: IntArray) {
        environmentVerifyDialog = EnvironmentVerifyDialog.instance(results)

        environmentVerifyDialog.setClickListener(object :
            EnvironmentVerifyDialog.EnvironmentVerifyDialogListener {
            override fun confirm() {
                newCameraPresenter.raiders("photography_course")
            }

            override fun cancel() {
            }
        })
        environmentVerifyDialog.show(supportFragmentManager, "environmentVerifyDialog")
    }

    // 展示编辑部分规格的对话框
    private fun showBottomSpecDialog() {
        // Works in two steps. The first tap shows progress and fetches the groups, then
        // saveSpecsGroupInfo caches them and calls back here to take the second path.
        if (specsGroupInfo == null) {
            showDialog()
            newCameraPresenter.getSpecGroupDetail()
            return
        }
        searchSpecDialog = SearchSpecDialog.instance(specsGroupInfo!!, specId)
        searchSpecDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialogStyles)
        searchSpecDialog.setClickListener(object : SearchSpecDialog.SearchSpecDialogListener {
            override fun selectSpec(position: Int) {
                // The position the dialog reports is used directly as the spec id.
                specId = position
                newCameraPresenter.getSpecDetail(specId)
            }

            override fun goSearch() {
                val intent = Intent(this@NewCameraActivity, SearchActivity::class.java)
                intent.putExtra("search_switch", -1)
                // Request code 8848 is matched in onActivityResult.
                startActivityForResult(intent, 8848)
            }
        })
        ToastUtil.debug("消失line = 660")
        // Ends the progress that the first path started.
        dismissDialog()
        searchSpecDialog.show(supportFragmentManager, "searchSpecDialog")
    }

    private val cameraListener: CameraListener = object : CameraListener() {
        override fun onPictureTaken(result: PictureResult) {
            // The progress stays up until goManufacture or the error observer dismisses it.
            showBaseProgressBar()
            newCameraPresenter.upload(result.data)
        }
    }

    private fun takePhoto() {
        try {
            // Failures such as a camera that is not open are only logged.
            cameraView.takePicture()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun turnCamera() {
        // Flips from the camera's actual facing, not from cameraTurn.
        cameraView.facing = if (cameraView.facing == Facing.BACK) Facing.FRONT else Facing.BACK
    }

    // 相册
    private fun album() {
        Gallery.with(this)
            .pick { photo ->
                val file = File(photo.path)
                // The limit is 8 × 1024 × 1024 = 8,388,608 bytes. A file of exactly that size is
                // accepted.
                if (file.length() > 8 * 1024 * 1024) {
                    ToastUtil.showMessage(getString(R.string.camera_activity_too_large_photo))
                } else {
                    // Decoding and re-encoding means any decodable image is uploaded as JPEG.
                    val bytes = readPhoto(file)
                    if (bytes.isEmpty()) {
                        ToastUtil.showMessage("图片无法读取")
                    } else {
                        showBaseProgressBar()
                        newCameraPresenter.upload(bytes)
                    }
                }
            }
    }

    private fun readPhoto(file: File): ByteArray {
        // A failed decode returns an empty array, which album reports as unreadable.
        val bitmap = BitmapFactory.decodeFile(file.path) ?: return ByteArray(0)
        return readBytes(bitmap)
    }

    /**
     * The use block closes the stream. The bitmap is recycled after compressing at quality 100, so
     * it must not be used by the caller afterward.
     */
    private fun readBytes(bitmap: Bitmap): ByteArray = ByteArrayOutputStream().use {
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
        bitmap.recycle()
        return@use it.toByteArray()
    }

    // 切换辅助线
    private fun changeAuxiliaryLine(turn: Boolean) {
        if (cropInformation == null) {
            ToastUtil.debug("cropInformation==null")
            return
        }
        // Builds the overlay for the current camera side. It is loaded at screen width and the
        // bitmap's own height.
        val bitmap = CropBitmapHelper.createCropBitmap(cropInformation!!, this, turn)
        Glide.with(this)
            .load(bitmap)
            .override(DensityHelper.screenWidth(this@NewCameraActivity), bitmap.height)
            .into(auxiliary_line)
        // Shades the four margins around the guide area.
        auxiliary_line_top.background = ContextCompat.getDrawable(this, R.color.specShadow)
        auxiliary_line_left.background = ContextCompat.getDrawable(this, R.color.specShadow)
        auxiliary_line_right.background = ContextCompat.getDrawable(this, R.color.specShadow)
        auxiliary_line_bottom.background = ContextCompat.getDrawable(this, R.color.specShadow)
    }

    // 切换摄像头
    private fun changeTurnImage() {
        // Both branches redraw the overlay with the current flag; only the icon differs.
        if (cameraTurn) {
            changeAuxiliaryLine(cameraTurn)
            iv_camera_turn.setImageResource(R.mipmap.camera_front)
        } else if (!cameraTurn) {
            changeAuxiliaryLine(cameraTurn)
            iv_camera_turn.setImageResource(R.mipmap.camera_back)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when {
            requestCode == 8848 && resultCode == RESULT_OK -> {
                // A result from SearchActivity must carry data with a SpecInfoBean, or the !! and
                // cast throw.
                specInfo = data!!.getSerializableExtra("specInfo") as SpecInfoBean
                specId = specInfo!!.photo_params!!.spec_id
                newCameraPresenter.getSpecDetail(specId)
            }
            requestCode == 996 && resultCode == RESULT_OK -> {
                // ManufactureActivity may return no spec. In that case the current spec is kept.
                specInfo = data!!.getSerializableExtra("specInfo") as SpecInfoBean?
                specInfo?.let {
                    specId = specInfo!!.photo_params!!.spec_id
                    newCameraPresenter.getSpecDetail(specId)
                }
            }
        }
    }

    // 引导用户前往系统设置开启权限
    private fun go2System() {
        try {
            // Closes any showing copy so the same instance is not opened twice.
            if (permissionsDialog2.isShow()) permissionsDialog2.dismiss()

            permissionsDialog2.setClickListener(object: MessageDialog.MessageDialogListener{
                override fun cancel() {
                    isFirstPermissions = true
                    ToastUtil.showToast("没有相机权限无法拍摄证件照！")
                }
                override fun commit() {
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    intent.data = Uri.fromParts("package", packageName, null)
                    // NEW_TASK opens the app's settings page in its own task.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }
            })
            permissionsDialog2.open()
        } catch (e: Exception) {
            ToastUtil.error("go2System::$e")
        }
    }

    override fun setPresenter(presenter: NewCameraPresenter) {
    }

    override fun closeTips() {
        // Wrapped in runOnUiThread so the view can be changed from any calling thread.
        runOnUiThread {
            if (top_tips.visibility == View.VISIBLE) top_tips.visibility = View.GONE
        }
    }

    override fun saveSpecInfo(searchSpecIdBean: SearchSpecIdBean) {
        specInfo = searchSpecIdBean.result
        cropInformation = searchSpecIdBean.crop_information
        // Requires a result with photo_params, or the !! throws.
        setTopText(specInfo!!.photo_params!!.spec_name)
        // Redraws the overlay for the new spec on the current camera side.
        changeAuxiliaryLine(cameraTurn)
    }

    override fun saveSpecsGroupInfo(specsGroupBean: SpecsGroupBean) {
        specsGroupInfo = specsGroupBean
        showBottomSpecDialog()
    }

    override fun showDialog() {
        showBaseProgressBar()
    }

    override fun dismissDialog() {
        dismissBaseProgressBar()
    }

    override fun uploadSuccess(key: String) {
        upKey = key
        // hasCustomParams returns customParams. With specId 12 and no custom params the task gets
        // 12; with custom params it gets -4.
        model.manufactureTask(if (hasCustomParams() == null) specId else -4, key, custom_params = customParams)
    }

    override fun goManufacture(imageKey: String, manufacture: ManufactureBean) {
        dismissDialog()
        val intent = Intent(this, ManufactureActivity::class.java)
        intent.putExtra("specId", specId)
        intent.putExtra("specInfo", specInfo)
        intent.putExtra("imageKey", imageKey)
        intent.putExtra("manufacture", manufacture)
        // These extras are only added in the community flow. couponCode is added only when it is
        // non-null.
        if (hasCustomParams() != null) {
            intent.putExtra("customParams", customParams)
            intent.putExtra("shareCode", shareCode)
            couponCode?.let{
                intent.putExtra("couponCode", couponCode)
            }

        }
        // Code 996 lets a spec chosen in ManufactureActivity come back to onActivityResult.
        startActivityForResult(intent, 996)
    }

    override fun hasCustomParams() = customParams

    override fun onDestroy() {
        newCameraPresenter.releaseIdPhoto()
        // The presenter's subscriptions are dropped when the screen is destroyed.
        newCameraPresenter.unSubscribe()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Back closes the screen directly.
                finish()
                return true
            }
            KeyEvent.KEYCODE_VOLUME_DOWN,
            KeyEvent.KEYCODE_VOLUME_UP -> {
                // 音量键拍照，进度条显示时不响应
                if (getProgressBarDialog()?.isShowing == false) {
                    ToastUtil.debug("监听到音量键按下")
                    takePhoto()
                    return true
                } else
                    ToastUtil.debug("Dialog 正在显示")
                // Returning false leaves the volume key to the system.
                return false
            }
        }
        return false
    }
}
