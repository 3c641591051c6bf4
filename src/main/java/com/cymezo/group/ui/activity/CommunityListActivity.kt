/*
 * Lists communities in one of two modes taken from the intent's "type": 1 for those the user
 * created and 2 for those joined. initUI sets the title and main button, builds the matching
 * adapter and registers observers. onResume reloads the list, and onStart binds ClipDataService,
 * whose clipboard callback looks up community details from the copied text. Joining or editing
 * goes from community details to ModifyPersonalInformationDialog, then to a join/modify request,
 * an image upload followed by that request, or the camera screen. The flags isResubmit, isUpdate
 * and isTakePhoto, with shareCode, carry the chosen path from the dialogs to the observers, so
 * each entry point sets them before it starts a request.
 */
package com.cymezo.group.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.gyf.immersionbar.ImmersionBar
import com.cymezo.gallery.Gallery
import com.cymezo.group.network.bean.CommunityInfoBean
import com.cymezo.group.network.bean.CustomParamsSpec
import com.cymezo.group.network.bean.RequestJoinCommunityOrModifyInfoBean
import com.cymezo.group.network.bean.RequestModifyCommunityInfoBean
import com.cymezo.group.network.bean.ResponseViewCommunityDetailsBean
import com.cymezo.group.network.bean.UserInfo
import com.cymezo.group.service.ClipDataService
import com.cymezo.group.ui.uiModel.CommunityListViewModel
import com.cymezo.group.ui.uiModel.UpImageViewModel
import com.cymezo.group.uiComponent.adapter.AdapterCommunityList
import com.cymezo.group.uiComponent.adapter.JoinedListAdapter
import com.cymezo.group.uiComponent.dialog.GetterCommunityShareCodeDialog
import com.cymezo.group.uiComponent.dialog.GroupMessageDialog
import com.cymezo.group.uiComponent.dialog.ModifyPersonalInformationDialog
import com.cymezo.group.uiComponent.dialog.SaveCommunityDialog
import com.cymezo.group.uiComponent.dialog.ShareCodeDialog
import com.cymezo.institute.R
import com.cymezo.institute.model.bean.apiV2.BaseCode
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.util.jumpForResult
import com.cymezo.institute.util.jumpTo
import com.cymezo.institute.util.onClickListener
import com.cymezo.institute.view.activity.NewCameraActivity
import com.cymezo.institute.view.base.BaseActivity
import com.cymezo.institute.view.dialog.open
import com.lxj.xpopup.XPopup
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.fragment_community_list.*
import java.io.File

class CommunityListActivity : BaseActivity() {
    override fun getView(): Int = R.layout.fragment_community_list

    /**
     * Set in onServiceConnected; it stays null if the service returns a binder of another type.
     */
    private var clipDataBinder: ClipDataService.ClipDataBinder? = null

    //服务连接
    private val clipDataServiceConnection = object : ServiceConnection {


        // Each clipboard text becomes shareCode before the details request, so a later image
        // upload joins that same community, and isResubmit is cleared so the details observer
        // takes the join path with its join_state check.
        override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
            ToastUtil.log("onServiceConnected：：componentName：：" + componentName)
            // A binder of any other kind leaves clipDataBinder null, and nothing is listened to.
            clipDataBinder = iBinder as? ClipDataService.ClipDataBinder
            clipDataBinder?.setOnClipboardListener(object : ClipDataService.OnClipboardListener {
                override fun onClipboardListener(clipData: String) {
                    shareCode = clipData
                    isResubmit = false
                    val clipboard =  getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // 读取后清空剪贴板，再按读取到的内容查询社区详情
                     clipboard.setPrimaryClip(ClipData.newPlainText("", ""))
                    model.getViewCommunityDetails(clipData)
                }

            })

            // Listening starts only after the listener is attached.
            clipDataBinder?.startListening()

        }

        // Stops listening but keeps the binder reference.
        override fun onServiceDisconnected(componentName: ComponentName?) {
            clipDataBinder?.stopListening()
            ToastUtil.log("onServiceDisconnected：：componentName：：" + componentName)
        }

    }

    /**
     * Both view models are scoped to this activity through viewModels, so their LiveData outlives
     * configuration changes.
     */
    private val model by viewModels<CommunityListViewModel>()
    private val upModel by viewModels<UpImageViewModel>()//图片上传的VM

    private var modifyDialog: ModifyPersonalInformationDialog? = null
    private var getterCommunityShareCodeDialog: GetterCommunityShareCodeDialog? = null
    private var shareDialog: ShareCodeDialog? = null
    private var saveDialog: SaveCommunityDialog? = null
    private var reUploadDialog: GroupMessageDialog? = null
    private var deleteDialog: GroupMessageDialog? = null

    /**
     * Read in initUI; with 0 no title or button is set and initRv installs no adapter, yet
     * onResume still requests getCommunityList(0).
     */
    private var type = 0

    /**
     * The same list instance is handed to whichever adapter initRv builds, so it is only cleared
     * and refilled.
     */
    private var createList: MutableList<CommunityInfoBean> = mutableListOf()
    /**
     * The user info last submitted in the modify dialog; it is attached to the join/modify request
     * once an image upload succeeds.
     */
    private var customMessageInfoList: MutableList<UserInfo>? = null

    /**
     * Code of the community being joined or uploaded to. The join dialog, the clipboard listener
     * and the re-upload commit set it, and the upload observer and camera launch read it.
     */
    private var shareCode = ""
    /**
     * tempShareCode, tempCustomParams and tempCouponCode are copied from the row whose button was
     * tapped last and are read later by the share and re-upload dialogs.
     */
    private var tempShareCode = ""
    private var tempCustomParams: CustomParamsSpec? = null
    private var tempCouponCode: String? = null

    /**
     * isUpdate picks the success toast wording, isResubmit makes the details observer open the
     * modify dialog in edit mode, and isTakePhoto makes a successful join open the camera.
     */
    private var isUpdate = false
    private var isResubmit = false
    private var isTakePhoto = false

    //处理网络请求返回的信息
    private fun handlingHttpData() {
        // Any view-model error hides the progress bar and shows its message.
        model.error.observe(this, {
            dismissBaseProgressBar()
            ToastUtil.showToast(it)
        })
        // A null or empty result clears the list, so stale rows do not remain.
        model.communityList.observe(this, {
            re_fresh.isRefreshing = false
            createList.clear()
            if (!it.isNullOrEmpty()) {
                createList.addAll(it)
            }
            rv_community_list.adapter?.notifyDataSetChanged()
        })
        model.sentCommunityPictureToMailbox.observe(this, SendResultObserver<BaseCode>())
        // On success, an edit opens the modify dialog at once. A join by a user who has already
        // uploaded (join_state) asks for confirmation first, and a fresh join opens the dialog
        // directly.
        model.viewCommunityDetail.observe(this, {
            if (it.code == 200) {
                ToastUtil.log("isResubmit = $isResubmit")
                if (isResubmit) {
                    showModifyDialog(it)
                } else {
                    ToastUtil.log("it.result!!.join_state:${it.join_state}")
                    if (it.join_state) {
                        // The modify dialog opens only from the confirm callback; dismissing the
                        // popup ends the flow.
                        XPopup.Builder(this)
                            .asConfirm(
                                it.result!!.organization_name,
                                "您在该团队已上传过照片，再次上传将会修改当前照片，是否要继续上传？"
                            ) {
                                showModifyDialog(it)
                            }
                            .bindLayout(R.layout.dialog_join_tips)
                            .show()
                    } else {
                        showModifyDialog(it)
                    }
                }
            } else {
                ToastUtil.showError(it.error ?: "团体信息获取失败")
            }
        })
        // Clears the progress bar started by the upload path. On success, type 1 reloads the list.
        // Type 2 stores the returned custom_params, then either opens the camera when isTakePhoto
        // is set or shows the update or join toast and reloads. A successful result in any other
        // type does nothing, while a failure shows the error in every type.
        model.joinCommunityOrModifyInformation.observe(this, {
            dismissBaseProgressBar()
            when (it.code == 200) {
                true -> when (type) {
                    1 -> {
                        model.getCommunityList(type)
                        ToastUtil.showSuccess("修改成功")
                    }
                    2 -> {
                        tempCustomParams = it.custom_params
                        if (isTakePhoto) {
                            val intent = Intent(
                                this@CommunityListActivity,
                                NewCameraActivity::class.java
                            ).apply {
                                // The camera gets the shareCode field, which is set only by the
                                // join dialog, the clipboard or the re-upload commit.
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                putExtra("fromWhere", "CommunityGuidePageActivity")
                                putExtra("customParams", tempCustomParams)
                                putExtra("shareCode", shareCode)
                            }
                            startActivity(intent)
                        } else {
                            if (isUpdate) {
                                ToastUtil.showSuccess("修改成功")
                            } else {
                                ToastUtil.showSuccess("加入成功")
                            }
                            model.getCommunityList(type)
                        }

                    }
                    else -> null
                }
                false -> ToastUtil.showError("修改异常：" + it.error)
            }
        })
        // The result of the delete dialog's state-2 request; on success the list is reloaded.
        model.modifyCommunityInformation.observe(this, {
            if (it.code == 200) {
                ToastUtil.showSuccess("已删除团体")
                model.getCommunityList(type)
            } else {
                ToastUtil.showError(it.error ?: "未能删除团体")
            }
        })

        // After a successful upload, a request is built from the uploaded key and the saved user
        // info and sent to shareCode; the progress bar stays on until the join/modify observer
        // dismisses it. A failure hides it, and a null value is ignored.
        upModel.imageUpStatus.observe(this, {
            when (it) {
                true -> {
                    val data =
                        RequestJoinCommunityOrModifyInfoBean()
                    data.image_key = upModel.upKey
                    customMessageInfoList?.let { list ->
                        data.user_info.addAll(list)
                    }
                    // Cleared after being copied into the request, so a later request does not
                    // carry this key.
                    upModel.upKey = ""
                    model.setJoinCommunityOrModifyInformation(shareCode, data)
                }
                false -> {
                    dismissBaseProgressBar()
                    ToastUtil.showToast("上传图片失败")
                }
                else -> null
            }
        })
    }

    //初始化列表
    private fun initRv() {
        // Type 1 uses AdapterCommunityList with button indexes 0–4, including delete. Type 2 uses
        // JoinedListAdapter with indexes 0–3. Both share createList and the same row-tap routing,
        // which opens CommunityInfoActivity by organization_id in type 1 and
        // CommunityMyPhotoDetail by member_id in type 2.
        when (type) {
            1 -> {
                //初始化列表数据
                val adapter =
                    AdapterCommunityList(
                        this@CommunityListActivity,
                        createList
                    )
                adapter.setAdapterCommunityListClickListener(object :
                    AdapterCommunityList.AdapterCommunityListClickListener {
                    override fun item(current: Int) {
                        when (type) {
                            1 -> {
                                this@CommunityListActivity.jumpTo(
                                    CommunityInfoActivity::class.java
                                ) {
                                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    it.putExtra(
                                        "communityID",
                                        createList[current].organization_id
                                    )
                                }
                            }
                            2 -> {
                                this@CommunityListActivity.jumpTo(
                                    CommunityMyPhotoDetail::class.java
                                ) {
                                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    it.putExtra("memberId", createList[current].member_id)
                                }
                            }
                        }

                    }

                    // The row's share code, custom params and coupon code are saved first because
                    // the share and re-upload dialogs read them after this call returns. Index 2
                    // sets isResubmit before the details request so the observer opens the modify
                    // dialog directly.
                    override fun button(current: Int, index: Int) {
                        ToastUtil.logWithTag("button", index.toString())
                        tempShareCode = createList[current].share_code
                        tempCustomParams = createList[current].custom_params
                        tempCouponCode = createList[current].coupon_code
                        when (index) {
                            0 -> {
                                //分享
                                showShareDialog(tempShareCode)
                            }
                            1 -> {
                                //存照
                                showSaveDialog(
                                    createList[current].owner_code,
                                    createList[current].organization_id
                                )
                            }
                            2 -> {
                                //修改信息
                                isResubmit = true
                                model.getViewCommunityDetails(tempShareCode)
                            }
                            3 -> {
                                //重新上传
                                showReUploadDialogDialog()
                            }
                            4 -> {
                                //删除
                                showDeleteDialog(createList[current].organization_id)
                            }
                        }
                    }
                })
                rv_community_list.adapter = adapter
            }
            2 -> {
                //初始化列表数据
                val adapter =
                    JoinedListAdapter(
                        this@CommunityListActivity,
                        createList
                    )
                adapter.setAdapterCommunityListClickListener(object :
                    AdapterCommunityList.AdapterCommunityListClickListener {
                    override fun item(current: Int) {
                        when (type) {
                            1 -> {
                                this@CommunityListActivity.jumpTo(
                                    CommunityInfoActivity::class.java
                                ) {
                                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    it.putExtra(
                                        "communityID",
                                        createList[current].organization_id
                                    )
                                }
                            }
                            2 -> {
                                this@CommunityListActivity.jumpTo(
                                    CommunityMyPhotoDetail::class.java
                                ) {
                                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    it.putExtra("memberId", createList[current].member_id)
                                }
                            }
                        }

                    }

                    // Same as the created-list handler, except that no index opens the delete
                    // dialog.
                    override fun button(current: Int, index: Int) {
                        ToastUtil.logWithTag("button", index.toString())
                        tempShareCode = createList[current].share_code
                        tempCustomParams = createList[current].custom_params
                        tempCouponCode = createList[current].coupon_code
                        when (index) {
                            0 -> {
                                //分享
                                showShareDialog(tempShareCode)
                            }
                            1 -> {
                                //存照
                                showSaveDialog(
                                    createList[current].owner_code,
                                    createList[current].organization_id
                                )
                            }
                            2 -> {
                                //修改信息
                                isResubmit = true
                                model.getViewCommunityDetails(tempShareCode)
                            }
                            3 -> {
                                //重新上传
                                showReUploadDialogDialog()
                            }
                        }
                    }
                })
                rv_community_list.adapter = adapter
            }
        }
    }

    private fun showDeleteDialog(communityID: Int) {
        // The id is captured per call, and the state-2 request is sent from the dialog's cancel
        // callback.
        deleteDialog = GroupMessageDialog(this, 2)
        deleteDialog?.setClickListener(object : GroupMessageDialog.MessageDialogListener {
            override fun commit() {
            }

            override fun cancel() {
                val data = RequestModifyCommunityInfoBean()
                data.state = 2
                model.modifyCommunityInformation(communityID, data)
            }
        })
        deleteDialog?.open()
    }

    private fun showJoinCommunityDialog() {
        // The dialog is created once and reused, so the shareCode passed to its constructor is the
        // value at first opening; each commit stores the entered code and requests details.
        if (null == getterCommunityShareCodeDialog) {
            getterCommunityShareCodeDialog =
                GetterCommunityShareCodeDialog(this, shareCode)
            getterCommunityShareCodeDialog?.setClickListener(object :
                GetterCommunityShareCodeDialog.GetterCommunityShareCodeDialogListener {
                override fun commit(shareCode: String) { //输入分享码
                    this@CommunityListActivity.shareCode = shareCode
                    model.getViewCommunityDetails(shareCode)
                }
            })
        }
        getterCommunityShareCodeDialog?.open()
    }

    private fun showModifyDialog(communityDetail: ResponseViewCommunityDetailsBean) {
        // For spec "A" and background "B", this produces "A | B底".
        val sizeDetail = String.format(
            "%s | %s底",
            communityDetail.result!!.spec_name,
            communityDetail.result!!.backgroup_name
        )
        // isResubmit is passed at build time, so the dialog opens in edit or join mode according
        // to the flag's value at that moment.
        modifyDialog =
            ModifyPersonalInformationDialog(
                this,
                isResubmit,
                communityDetail.result!!.organization_name,
                communityDetail.result!!.end_time,
                sizeDetail,
                communityDetail.result!!.info_key
            )

        modifyDialog?.setModifyPersonalInformationDialogClickListener(object :
            ModifyPersonalInformationDialog.ModifyPersonalInformationDialogClickListener {
            override fun submit(
                customMessageInfoList: List<UserInfo>,
                value: Int
            ) {
                // Saved for the upload path, where the request is built later in the imageUpStatus
                // observer.
                this@CommunityListActivity.customMessageInfoList = customMessageInfoList.toMutableList()
                // Value 0 sends the join request now and opens the camera on success. Value 1
                // picks an image and uploads it, with the request sent afterwards to the shareCode
                // field. Value 2 sends an update with the user info only. Values 0 and 2 use the
                // share_code from the details result.
                when (value) {
                    0 -> { //加入拍摄
                        isTakePhoto = true
                        isUpdate = false
                        val data =
                            RequestJoinCommunityOrModifyInfoBean()
                        data.user_info = customMessageInfoList.toMutableList()
                        model.setJoinCommunityOrModifyInformation(
                            communityDetail.result!!.share_code,
                            data
                        )
                    }
                    1 -> { //加入照片
                        isTakePhoto = false
                        isUpdate = false
                        album()
                    }
                    2 -> { //修改信息
                        isUpdate = true
                        isTakePhoto = false
                        val data =
                            RequestJoinCommunityOrModifyInfoBean()
                        data.user_info = customMessageInfoList.toMutableList()
                        model.setJoinCommunityOrModifyInformation(
                            communityDetail.result!!.share_code,
                            data
                        )
                    }
                }
            }
        })
        modifyDialog?.open()
    }

    private fun album() {
        Gallery.with(this).select { image ->
            val file = File(image.path)
            // Files over 8 * 1024 * 1024 = 8,388,608 bytes are rejected. Smaller ones are read
            // fully into memory and uploaded, with the outcome delivered to imageUpStatus.
            when (file.length() > 8 * 1024 * 1024) {
                true -> ToastUtil.showToast(getString(R.string.camera_activity_too_large_photo))
                false -> {
                    showBaseProgressBar()
                    val baseMap = file.readBytes()
                    upModel.upImage(baseMap)
                }
            }
        }
    }

    private fun showReUploadDialogDialog() {
        // Commit copies tempShareCode into shareCode before picking an image so that the upload's
        // follow-up request targets the tapped row. Cancel opens the camera with that row's codes
        // instead.
        reUploadDialog = GroupMessageDialog(this, 5)
        reUploadDialog?.setClickListener(object : GroupMessageDialog.MessageDialogListener {
            override fun commit() {
                shareCode = tempShareCode
                album()
            }

            override fun cancel() {
                val intent = Intent(this@CommunityListActivity, NewCameraActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    putExtra("fromWhere", "CommunityGuidePageActivity")
                    putExtra("shareCode", tempShareCode)
                    putExtra("customParams", tempCustomParams)
                }
                startActivity(intent)
            }
        })
        reUploadDialog?.open()
    }

    private fun showSaveDialog(ownerCode: String, communityID: Int) {
        // The address entered is sent together with the row's organization_id.
        saveDialog = SaveCommunityDialog(this, ownerCode)
        saveDialog?.setClickListener(object : SaveCommunityDialog.SaveCommunityDialogListener {
            override fun sendEmail(email: String) {
                model.sentCommunityPictureToMailbox(communityID, email)
            }
        })
        saveDialog?.open()
    }

    private fun showShareDialog(code: String) {
        shareDialog = ShareCodeDialog(this, code)
        shareDialog?.open()
    }


    //启动服务
    private fun startClipService() {
        // The bind is posted to the decor view, so it runs on a later main-loop pass after onStart
        // returns. Because onStart calls this, it runs each time the activity becomes visible.
        window.decorView.post {
            val clipIntent = Intent(this, ClipDataService::class.java)
            bindService(
                clipIntent,
                clipDataServiceConnection,
                Context.BIND_AUTO_CREATE
            )
        }
    }

    override fun initUI() {
        //状态栏
        ImmersionBar
            .with(this)
            .titleBar(toolbar)
            .statusBarDarkFont(true)
            .init()

        // 1 and 2 are the only handled values, and they choose the title, the main button, the
        // adapter and the list that getCommunityList fetches.
        type = intent.getIntExtra("type", 0)

        when (type) {
            1 -> {
                tvTitle.text = "我的群收"
                button_1.text = "创建团体"
                button_1.onClickListener {
                    MobclickAgent.onEvent(this, "B_group_build")
                    // Opens the first creation step with request code 1323; the list is reloaded
                    // by onResume when the user comes back.
                    jumpForResult(
                        CreateStep1Activity::class.java,
                        1323
                    )
                }
            }
            2 -> {
                tvTitle.text = "我的上传"
                button_1.text = "加入团体"
                button_1.onClickListener {
                    MobclickAgent.onEvent(this, "B_group_add")
                    // All three flags are cleared so that a new join does not inherit an earlier
                    // edit, update or camera choice.
                    isResubmit = false
                    isUpdate = false
                    isTakePhoto = false
                    showJoinCommunityDialog()
                }
            }
        }

        re_fresh.setColorSchemeResources(R.color.groupPrimaryColor)
        initRv()
        handlingHttpData()

        re_fresh.setOnRefreshListener {
            model.getCommunityList(type)
        }

    }

    /**
     * Unbinding is wrapped because it throws if the service was never bound, and that exception is
     * ignored.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            unbindService(clipDataServiceConnection)
        } catch (e: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops any running refresh animation when the screen is left.
        re_fresh.isRefreshing = false
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after initUI, so the initial load happens
        // here.
        model.getCommunityList(type)
    }

    override fun onStart() {
        super.onStart()
        startClipService()
    }

    /**
     *   发送结果：成功或失败时弹出提示
     */
    class SendResultObserver<T> : Observer< BaseCode> {

        /**
         * Code 200 shows the mailbox success toast; any other code shows the error text from the
         * response.
         */
        override fun onChanged(code: BaseCode) {
            val sendCodeResult = code.code == 200
            if (sendCodeResult){
                ToastUtil.showSuccess("已打包发送到邮箱！")
            }else{
                ToastUtil.showError("发送失败！:${code.error}")
            }
        }
    }
}
