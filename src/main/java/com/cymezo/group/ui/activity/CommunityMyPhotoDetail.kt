/*
 * Shows the user's uploaded photo for one community and lets them edit their info, re-upload or
 * share the code. It starts either from a "memberId" extra, which loads the photo detail, or, when
 * that is 0, from "shareCode" and "order_id" extras, which send a join request carrying the order
 * id. Results arrive through the observers in handlingHttpData. A successful join or modify stores
 * the returned member_id and reloads the detail, which initPageData renders and whose share code,
 * custom params and coupon code feed the share, modify and re-upload actions. Image uploads go
 * through UpImageViewModel first and then become a modify request carrying the uploaded key.
 */
package com.cymezo.group.ui.activity

import android.content.Intent
import android.os.Build
import android.view.View
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.activity.viewModels
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.cymezo.gallery.Gallery
import com.cymezo.group.network.InjectorUtil
import com.cymezo.group.network.bean.CustomParamsSpec
import com.cymezo.group.network.bean.RequestJoinCommunityOrModifyInfoBean
import com.cymezo.group.network.bean.ResponseViewCommunityDetailsBean
import com.cymezo.group.network.bean.ResponseViewGroupPicturesIUploadedBean
import com.cymezo.group.network.bean.UserInfo
import com.cymezo.group.ui.uiModel.CommunityMyPhotoViewModel
import com.cymezo.group.ui.uiModel.UpImageViewModel
import com.cymezo.group.uiComponent.dialog.GroupMessageDialog
import com.cymezo.group.uiComponent.dialog.ModifyPersonalInformationDialog
import com.cymezo.group.uiComponent.dialog.ShareCodeDialog
import com.cymezo.institute.R
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.view.activity.NewCameraActivity
import com.cymezo.institute.view.base.BaseActivity
import com.cymezo.institute.view.dialog.open
import kotlinx.android.synthetic.main.activity_my_community_photo_detail.*
import java.io.File

class CommunityMyPhotoDetail : BaseActivity() {
    /**
     * Created lazily with the factory from InjectorUtil, on first use in handlingHttpData.
     */
    private val model by lazy {
        ViewModelProvider(this,
                InjectorUtil.getCommunityMyPhotoVMFactory()).get(CommunityMyPhotoViewModel::class.java)
    }

    private val upModel by viewModels<UpImageViewModel>()

    private var reUploadDialog: GroupMessageDialog? = null
    private var shareDialog: ShareCodeDialog? = null
    private var modifyDialog: ModifyPersonalInformationDialog? = null

    /**
     * 0 means no member was passed; initUI then falls back to the order extras.
     */
    private var memberId = 0
    /**
     * Filled by initPageData; the share button refuses to open while it is still empty.
     */
    private var shareCode: String = ""
    private var customParams: CustomParamsSpec? = null
    private var couponCode: String? = null

    private fun album() {
        Gallery.with(this).start {
            val file = File(it.path)
            // The same limit as elsewhere: more than 8,388,608 bytes is rejected, and smaller
            // files are uploaded from memory.
            if (file.length() > 8 * 1024 * 1024) {
                ToastUtil.showWarning(getString(R.string.camera_activity_too_large_photo))
            } else {
                showBaseProgressBar()
                upModel.upImage(file.readBytes())
            }
        }
    }


    private fun handlingHttpData() {
        // A failed detail load leaves the screen after showing the error.
        model.viewGroupPicturesIUploaded.observe(this) { bean ->
            if (bean.code == 200) {
                initPageData(bean)
            } else {
                onBackPressed()
                ToastUtil.showError("获取照片详情异常：${bean.error}")
            }
        }
        model.joinCommunityOrModifyInformation.observe(this) { bean ->
            dismissBaseProgressBar()
            if (bean.code == 200) {
                // memberId is replaced by the id in the response, which gives the order-extras
                // start a member to load.
                memberId = bean.member_id
                model.getViewGroupPicturesIUploaded(memberId)
                ToastUtil.showSuccess("修改成功")
            } else {
                ToastUtil.showError("修改异常：${bean.error}")
            }
        }
        model.viewCommunityDetail.observe(this) { bean ->
            if (bean.code == 200) {
                // Details are requested only by the edit buttons, so a success always opens the
                // edit dialog.
                showModifyDialog(bean)
            } else {
                ToastUtil.showError("获取信息异常！${bean.error}")
            }
        }
        // A successful upload sends only the image key, with no user info, to shareCode; the
        // progress bar stays on until the join/modify observer dismisses it. A null status is
        // ignored.
        upModel.imageUpStatus.observe(this) {
            if (it == true) {
                model.setJoinCommunityOrModifyInformation(shareCode, RequestJoinCommunityOrModifyInfoBean().apply {
                    image_key = upModel.upKey
                })
            } else if (it == false) {
                dismissBaseProgressBar()
                ToastUtil.showWarning("上传图片失败")
            }
        }
    }

    private fun initPageData(bean: ResponseViewGroupPicturesIUploadedBean) {
        // photo_info is dereferenced with !!, so a 200 response without it throws here.
        Glide.with(this).load(bean.photo_info!!.url).into(iv_group_photo)
        tv_group_photo_info.text = bean.photo_info!!.member_info
        shareCode = bean.share_code
        customParams = bean.custom_params
        couponCode = bean.coupon_code

        // Review state of the uploaded photo drives the third progress step and the action button
        when (bean.photo_info!!.state) {
            // States 1 and 2 both show the passed label and an edit button, and differ only in the
            // step-3 circle, hook and bar colour. State 3 shows the not-passed label with a
            // re-submit button that opens the re-upload dialog. Any other state leaves these views
            // as the layout or the last render set them.
            1 -> {
                group_iv_check_3.setBackgroundResource(R.drawable.spec_circle_no_selected)
                group_iv_check_3.text = "3"
                group_iv_check_hook_3.visibility = View.GONE
                passed.text = "已通过"
                passed.setTextColor(ContextCompat.getColor(this, R.color.groupGrayButtonTextColor))
                progress_2.background = ContextCompat.getDrawable(this, R.color.groupGrayColor)
                button_2.text = "修改信息"
                button_2.setTextColor(ContextCompat.getColor(this, R.color.groupPrimaryColor))
                button_2.background = ContextCompat.getDrawable(this, R.drawable.button_white_stroke_theme_color)
                // Each render replaces the listener, so a reload after a state change rewires the
                // button.
                button_2.setOnClickListener {
                    model.getViewCommunityDetails(shareCode)
                }
            }
            2 -> {
                group_iv_check_3.setBackgroundResource(R.drawable.spec_circle_selected)
                group_iv_check_3.text = ""
                group_iv_check_hook_3.visibility = View.VISIBLE
                group_iv_check_hook_3.setImageResource(R.mipmap.group_review_page_check)
                passed.text = "已通过"
                passed.setTextColor(ContextCompat.getColor(this, R.color.groupTextColor1))
                progress_2.background = ContextCompat.getDrawable(this, R.color.groupPrimaryColor)
                button_2.text = "修改信息"
                button_2.setTextColor(ContextCompat.getColor(this, R.color.groupPrimaryColor))
                button_2.background = ContextCompat.getDrawable(this, R.drawable.button_white_stroke_theme_color)
                button_2.setOnClickListener {
                    model.getViewCommunityDetails(shareCode)
                }
            }
            3 -> {
                group_iv_check_3.setBackgroundResource(R.drawable.circle_auxiliary)
                group_iv_check_3.text = ""
                group_iv_check_hook_3.visibility = View.VISIBLE
                group_iv_check_hook_3.setImageResource(R.mipmap.group_review_page_clock)
                passed.text = "未通过"
                passed.setTextColor(ContextCompat.getColor(this, R.color.groupAuxiliaryColor))
                progress_2.background = ContextCompat.getDrawable(this, R.color.groupPrimaryColor)
                button_2.text = "重新提交"
                button_2.setTextColor(ContextCompat.getColor(this, R.color.white))
                button_2.background = ContextCompat.getDrawable(this, R.drawable.button_auxiliary_color)
                button_2.setOnClickListener {
                    showReUploadDialogDialog()
                }
            }
        }
        // The share button is wired on every render, after the state-specific views.
        button_1.setOnClickListener {
            if (shareCode == "") {
                ToastUtil.showWarning("分享码异常！")
                return@setOnClickListener
            }
            showShareDialog()
        }
    }


    private fun showModifyDialog(communityDetail: ResponseViewCommunityDetailsBean) {
        // Always opens in edit mode (true); only itemViewType 2 sends a request, and every other
        // value is ignored.
        modifyDialog = ModifyPersonalInformationDialog(this, true,
                communityDetail.result!!.organization_name,
                communityDetail.result!!.end_time,
                String.format("%s | %s底", communityDetail.result!!.spec_name, communityDetail.result!!.backgroup_name),
                communityDetail.result!!.info_key)
        modifyDialog!!.setModifyPersonalInformationDialogClickListener(object : ModifyPersonalInformationDialog.ModifyPersonalInformationDialogClickListener {
            override fun submit(customMessageInfoList: List<UserInfo>, itemViewType: Int) {
                if (itemViewType == 2) {
                    model.setJoinCommunityOrModifyInformation(communityDetail.result!!.share_code, RequestJoinCommunityOrModifyInfoBean().apply {
                        user_info = customMessageInfoList.toMutableList()
                    })
                }
            }
        })
        modifyDialog?.open()
    }


    private fun showReUploadDialogDialog() {
        reUploadDialog = GroupMessageDialog(this, 5)
        reUploadDialog!!.setClickListener(object : GroupMessageDialog.MessageDialogListener {
            override fun cancel() {
                // The camera opens only when custom params came from a loaded detail, and the
                // coupon code is added only when present. This screen finishes after the camera
                // starts.
                if (customParams != null) {
                    val intent = Intent(this@CommunityMyPhotoDetail, NewCameraActivity::class.java)
                    intent.putExtra("fromWhere", "CommunityGuidePageActivity")
                    intent.putExtra("shareCode", shareCode)
                    intent.putExtra("customParams", customParams)
                    if (couponCode != null) {
                        intent.putExtra("couponCode", couponCode)
                    }
                    startActivity(intent)
                    finish()
                } else {
                    ToastUtil.showWarning("数据异常请重启app!")
                }
            }

            override fun commit() {
                // Commit picks an image instead, which goes through the upload observer.
                album()
            }
        })
        reUploadDialog?.open()
    }

    private fun showShareDialog() {
        shareDialog = ShareCodeDialog(this, shareCode)
        shareDialog?.open()
    }

    /**
     * Marked as requiring API 23 (M).
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun initUI() {
        ImmersionBar.with(this)
                .titleBar(toolbar)
                .statusBarDarkFont(true)
                .init()
        memberId = intent.getIntExtra("memberId", 0)
        // Observers are registered before any request is sent.
        handlingHttpData()
        if (memberId != 0) {
            model.getViewGroupPicturesIUploaded(memberId)
        } else {
            val paySuccessShareCode = intent.getStringExtra("shareCode")
            val paySuccessOrderId = intent.getStringExtra("order_id")
            // Both extras are required. The progress bar is shown here and dismissed by the
            // join/modify observer.
            if (paySuccessShareCode != null && paySuccessOrderId != null) {

                showBaseProgressBar()
                model.setJoinCommunityOrModifyInformation(paySuccessShareCode, RequestJoinCommunityOrModifyInfoBean().apply {
                    order_id = paySuccessOrderId
                })
            } else {
                // With neither a member id nor both order extras, the screen closes with an info
                // toast.
                onBackPressed()
                ToastUtil.showInfo("当前照片不存在！")
            }
        }
    }

    override fun getView(): Int {
        return R.layout.activity_my_community_photo_detail
    }

}
