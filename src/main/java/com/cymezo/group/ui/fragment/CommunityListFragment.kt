/*
 * Shows two lists of groups, the ones the user created and the ones the user joined, and turns
 * taps on their rows and buttons into navigation, dialogs and network calls. initUI gets the two
 * view models, registers observers on their results, builds both adapters and sets up the bottom
 * button, so server responses arrive through the observers in handlingHttpData rather than as
 * return values. The join list's re-upload button saves the group's share code, custom params and
 * coupon code in temp fields. A photo then picked from the album is checked and uploaded through
 * upModel, and its key is sent along with that saved share code. The host activity must implement
 * CommunityListFragmentClickListener.
 */
package com.cymezo.group.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View

import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.cymezo.group.network.bean.CommunityInfoBean
import com.cymezo.group.network.bean.CustomParamsSpec
import com.cymezo.group.network.bean.RequestJoinCommunityOrModifyInfoBean
import com.cymezo.group.network.bean.ResponseViewCommunityDetailsBean
import com.cymezo.group.network.bean.UserInfo
import com.cymezo.group.ui.activity.CommunityInfoActivity
import com.cymezo.group.ui.activity.CommunityMyPhotoDetail
import com.cymezo.group.ui.uiModel.CommunityListViewModel
import com.cymezo.group.ui.uiModel.UpImageViewModel
import com.cymezo.group.uiComponent.adapter.AdapterCommunityList
import com.cymezo.group.uiComponent.dialog.GroupMessageDialog
import com.cymezo.group.uiComponent.dialog.ModifyPersonalInformationDialog
import com.cymezo.group.uiComponent.dialog.SaveCommunityDialog
import com.cymezo.group.uiComponent.dialog.ShareCodeDialog
import com.cymezo.institute.R
import com.cymezo.institute.util.FileUtil
import com.cymezo.institute.util.ImageSelectConfig
import com.cymezo.institute.util.NetworkUtil
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.view.activity.NewCameraActivity
import com.cymezo.institute.view.base.BaseFragment

import androidx.lifecycle.ViewModelProvider

import kotlinx.android.synthetic.main.fragment_community_list.*

import java.io.File
import java.util.ArrayList

import kotlin.LazyThreadSafetyMode

class CommunityListFragment : BaseFragment() {

    companion object {
        /**
         * The same fragment object is returned on every access; it is created on the first access,
         * under a lock, so that two threads cannot build two copies.
         */
        val instance: CommunityListFragment by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CommunityListFragment() }
    }

    private var model: CommunityListViewModel? = null
    private var upModel: UpImageViewModel? = null
    /**
     * Set in onAttach from the host context; the calls through it use ?. so a missing listener
     * does nothing.
     */
    private var communityListFragmentClickListener: CommunityListFragmentClickListener? = null
    private var currentTabOptions = 0
    private var createList: List<CommunityInfoBean> = ArrayList()
    private var joinList: List<CommunityInfoBean> = ArrayList()
    private var createAdapter: AdapterCommunityList? = null
    private var joinAdapter: AdapterCommunityList? = null
    /**
     * Share code of the joined group chosen for re-upload; the imageUpStatus observer reads it
     * when an upload succeeds, so it must be set before the album is opened.
     */
    private var tempShareCode: String = ""
    private var shareDialog: ShareCodeDialog? = null
    private var reUploadDialog: GroupMessageDialog? = null
    private var saveDialog: SaveCommunityDialog? = null
    private var modifyDialog: ModifyPersonalInformationDialog? = null
    /**
     * Coupon code, share code and custom params are copied from the tapped joined group and passed
     * as extras if the user chooses the camera instead of the album.
     */
    private var tempCouponCode: String? = null
    private var tempCustomParams: CustomParamsSpec? = null

    /**
     * Checks the network before opening the picker, so with no connection nothing is picked and
     * nothing is uploaded.
     */
    private fun album() {
        val isConnected = NetworkUtil.isConnected(requireContext())
        if (!isConnected) {
            ToastUtil.showToast("未检测到网络")
            return
        }

        val config = ImageSelectConfig.defaultOptions()
        EasyPhotos.createAlbum(this, false, config)
                .c(false)
                .a(true, true, null)
                .start(selectPhotoCallBack)
    }

    /**
     * Rejects an empty selection, a blank path, files over 8388608 bytes and files that read as
     * empty. For example, a 9,000,000-byte photo is refused, while one of exactly 8388608 bytes
     * passes. Only the first selected photo is used.
     */
    private val selectPhotoCallBack = object : SelectCallback() {
        override fun onResult(photos: ArrayList<Photo>?, isOriginal: Boolean) {
            if (photos == null || photos.isEmpty()) {
                ToastUtil.showToast(getString(R.string.camera_activity_null_data_photo))
                return
            }
            val path = photos[0].path
            ToastUtil.log("onActivityResult: $path")
            if (android.text.TextUtils.isEmpty(path)) { //当图片为空时，提示重新选择
                ToastUtil.showToast(getString(R.string.camera_activity_null_data_photo))
                return
            }
            val file = File(path)
            if (file.length() > 8388608) { //8M
                ToastUtil.showToast(getString(R.string.camera_activity_too_large_photo))
                return
            }
            val imagePath = file.absolutePath
            // readBytes returning null ends the callback through the run block's return, before
            // any progress bar is shown.
            val stream = FileUtil.readBytes(path = imagePath) ?: run {
                ToastUtil.showWarning("选择的文件为空文件，请重新选择")
                return
            }
            // The progress bar stays up until imageUpStatus reports false or the follow-up modify
            // request answers.
            showBaseProgressBar()
            upModel!!.upImage(stream)
        }

    }

    /**
     * Option 0 makes the button start group creation and option 1 makes it start joining; any
     * other value leaves the button unchanged.
     */
    private fun createOrJoin(options: Int) {
        when (options) {
            0 -> {
                button_1.apply {
                    text = "创建团体"
                    setOnClickListener {
                        communityListFragmentClickListener?.createGroup()
                    }
                }
            }
            1 -> {
                button_1.apply {
                    text = "加入团体"
                    setOnClickListener {
                        communityListFragmentClickListener?.joinGroup()
                    }
                }
            }
        }
    }

    /**
     * Both SDK branches open the album picker; the result comes back in selectPhotoCallBack.
     */
    private fun goFileProvider() {
        val isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        when (isAndroidQ) {
            true -> {
                album()
            }
            false -> {
                album()
            }
        }
    }

    /**
     * Must run after model and upModel are assigned, because each line here dereferences them with
     * !!.
     */
    private fun handlingHttpData() {
        // The fragment's view is the lifecycle owner, so these observers run only while it is active.
        model!!.sentCommunityPictureToMailbox.observe(viewLifecycleOwner, {
            if (it.code == 200) {
                ToastUtil.showSuccess("已打包发送到邮箱！")
            } else {
                ToastUtil.showError("发送失败！:" + it.error)
            }
        })//发送团体照片
        model!!.viewCommunityDetail.observe(viewLifecycleOwner, {
            if (it.code == 200) {
                showModifyDialog(communityDetail = it)
            } else {
                ToastUtil.showError("获取信息异常！" + it.error)
            }
        })//获取团体详情
        model!!.joinCommunityOrModifyInformation.observe(viewLifecycleOwner, {
            dismissBaseProgressBar()
            if (it.code == 200) {
                ToastUtil.showSuccess("修改成功")
            } else {
                ToastUtil.showError("修改异常：" + it.error)
            }
        })//修改团体信息
        // On true, the uploaded key is wrapped in a modify request for tempShareCode, and the
        // progress bar is then closed by the joinCommunityOrModifyInformation observer.
        upModel!!.imageUpStatus.observe(viewLifecycleOwner, {
            when (it) {
                true -> {
                    val params = RequestJoinCommunityOrModifyInfoBean()
                    params.image_key = upModel!!.upKey
                    // The key is cleared once it is copied into the request, so the view model no
                    // longer holds this upload's key.
                    upModel!!.upKey = ""
                    model!!.setJoinCommunityOrModifyInformation(tempShareCode, params)
                }
                false -> {
                    dismissBaseProgressBar()
                    ToastUtil.showToast("上传图片失败")
                }
            }
        })
    }

    private fun initRv() {
        // The click handlers below index the fragment's own createList and joinList by the
        // adapter's position, so those fields must match the lists each adapter shows.
        createAdapter = AdapterCommunityList(requireContext(), createList, true)
        createAdapter!!.setAdapterCommunityListClickListener(object :
                AdapterCommunityList.AdapterCommunityListClickListener {
            override fun item(position: Int) {//Item
                val intent = Intent(requireContext(), CommunityInfoActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("communityID", createList[position].organization_id)
                requireContext().startActivity(intent)
            }

            // On created groups, button 0 shares the code and button 1 opens the email dialog;
            // other button values are ignored.
            override fun button(position: Int, buttonSelect: Int) {
                when (buttonSelect) {
                    0 -> {//按钮1
                        showShareDialog(shareCode = createList[position].share_code)
                    }
                    1 -> {//按钮2
                        showSaveDialog(ownerCode = createList[position].owner_code, communityID = createList[position].organization_id)
                    }
                }
            }

        })
        joinAdapter = AdapterCommunityList(requireContext(), joinList, false)
        joinAdapter!!.setAdapterCommunityListClickListener(object :
                AdapterCommunityList.AdapterCommunityListClickListener {
            override fun item(position: Int) {//Item
                val intent = Intent(requireContext(), CommunityMyPhotoDetail::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("memberId", joinList[position].member_id)
                requireContext().startActivity(intent)
            }

            // On joined groups, button 0 shares, button 2 requests details, which the
            // viewCommunityDetail observer turns into the modify dialog, and button 3 starts a
            // re-upload; other values are ignored.
            override fun button(position: Int, buttonSelect: Int) {
                when (buttonSelect) {
                    0 -> {//按钮1
                        showShareDialog(shareCode = joinList[position].share_code)
                    }
                    2 -> {//按钮3
                        model!!.getViewCommunityDetails(shareCode = joinList[position].share_code)
                    }
                    3 -> {//按钮4
                        tempShareCode = joinList[position].share_code
                        tempCustomParams = joinList[position].custom_params
                        tempCouponCode = joinList[position].coupon_code
                        showReUploadDialogDialog()
                    }
                }
            }

        })
    }

    /**
     * Any visible copy is dismissed first, so only one modify dialog shows; the same pattern
     * guards the other dialogs.
     */
    private fun showModifyDialog(communityDetail: ResponseViewCommunityDetailsBean) {
        if (modifyDialog != null && modifyDialog!!.isVisible) {
            modifyDialog!!.dismiss()
        }
        // Throws if a response with code 200 has no result.
        val result = communityDetail.result!!
        // The option line joins spec and background names; for example, spec "A" with background
        // "B" gives "A | B底".
        modifyDialog = ModifyPersonalInformationDialog.instance(
                canModify = true, groupName = result.organization_name,
                deadline = result.end_time, groupOption = String.format(
                "%s | %s底",
                result.spec_name,
                result.backgroup_name
        ),
                infoKey = result.info_key)
        modifyDialog!!.setModifyPersonalInformationDialogClickListener(object :
                ModifyPersonalInformationDialog.ModifyPersonalInformationDialogClickListener {
            // Only buttonSelect 2 sends the edited user info, and it goes to the share code from
            // the same detail response.
            override fun submit(customMessageInfoList: List<UserInfo>, buttonSelect: Int) {
                if (buttonSelect == 2) {
                    val params = RequestJoinCommunityOrModifyInfoBean()
                    params.user_info = customMessageInfoList
                    model!!.setJoinCommunityOrModifyInformation(communityDetail.result!!.share_code, params)
                }
            }
        })
        modifyDialog!!.show(parentFragmentManager, "ListModifyDialog")
    }

    private fun showReUploadDialogDialog() {
        if (reUploadDialog != null && reUploadDialog!!.isVisible) {
            reUploadDialog!!.dismiss()
        }
        reUploadDialog = GroupMessageDialog.instance(dialogType = 5)
        reUploadDialog!!.setClickListener(object :
                GroupMessageDialog.MessageDialogListener {
            // Commit picks an existing photo from the album, while cancel opens the camera with
            // the saved group data.
            override fun commit() {
                goFileProvider()
            }

            override fun cancel() {
                val intent = Intent(context, NewCameraActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("fromWhere", "CommunityGuidePageActivity")
                intent.putExtra("shareCode", tempShareCode)
                intent.putExtra("customParams", tempCustomParams)
                if (tempCouponCode != null) {
                    ToastUtil.showSuccess("couponCode!!$tempCouponCode")
                    intent.putExtra("couponCode", tempCouponCode)
                }
                startActivity(intent)
            }
        })
        reUploadDialog!!.show(parentFragmentManager, "ListReUploadDialog")
    }

    /**
     * communityID is captured by the listener, so the email is sent for the group whose button was
     * tapped.
     */
    private fun showSaveDialog(ownerCode: String, communityID: Int) {
        if (saveDialog != null && saveDialog!!.isVisible) {
            saveDialog!!.dismiss()
        }
        saveDialog = SaveCommunityDialog.instance(ownerCode)
        saveDialog!!.setClickListener(object :
                SaveCommunityDialog.SaveCommunityDialogListener {
            override fun sendEmail(mail: String) {
                model!!.sentCommunityPictureToMailbox(communityID, mail)
            }
        })
        saveDialog!!.show(parentFragmentManager, "saveDialog")

    }

    private fun showShareDialog(shareCode: String) {
        if (shareDialog != null && shareDialog!!.isVisible) {
            shareDialog!!.dismiss()
        }
        shareDialog = ShareCodeDialog.instance(shareCode)
        shareDialog!!.show(parentFragmentManager, "shareDialog")
    }

    /**
     * The order matters: the observers need both view models, and the button setup needs the view
     * that exists when initUI runs.
     */
    override fun initUI(view: View) {
        toolbar.setOnClickListener {
            communityListFragmentClickListener?.communityListBack()
        }
        model = ViewModelProvider(this).get(CommunityListViewModel::class.java)
        upModel = ViewModelProvider(this).get(UpImageViewModel::class.java)
        handlingHttpData()
        initRv()
        createOrJoin(options = 0)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host does not implement
        // CommunityListFragmentClickListener.
        communityListFragmentClickListener = context as CommunityListFragmentClickListener
    }

    /**
     * Closes the share, re-upload and modify dialogs when the fragment pauses.
     */
    override fun onPause() {
        shareDialog?.dismiss()
        reUploadDialog?.dismiss()
        modifyDialog?.dismiss()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun getViewId() = R.layout.fragment_community_list

    interface CommunityListFragmentClickListener {
        fun createGroup()
        fun joinGroup()
        fun communityListBack()
    }

}
