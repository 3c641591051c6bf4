/*
 * Drives the group home screen through LiveData observers that initUI sets once on
 * CommunityGuidePageViewModel and UpImageViewModel. Binding runs dialog → SendAuth request →
 * WechatLoginReceiver → setWechatLogin, and a successful answer binds ClipDataService. A group's
 * detail answer opens ModifyPersonalInformationDialog; its submit either joins and then opens the
 * camera, or picks a gallery photo, uploads it and joins with the image key. shareCode,
 * customMessageInfo and goCamera carry state between these asynchronous steps.
 */
package com.cymezo.group.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cymezo.gallery.Gallery
import com.cymezo.group.network.bean.RequestJoinCommunityOrModifyInfoBean
import com.cymezo.group.network.bean.RequestWechatLoginBean
import com.cymezo.group.network.bean.UserInfo
import com.cymezo.group.service.ClipDataService
import com.cymezo.group.ui.uiModel.CommunityGuidePageViewModel
import com.cymezo.group.ui.uiModel.UpImageViewModel
import com.cymezo.group.uiComponent.dialog.ModifyPersonalInformationDialog
import com.cymezo.group.uiComponent.dialog.WechatRegistrationDialog
import com.cymezo.institute.IDApplication
import com.cymezo.institute.R
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.util.jumpTo
import com.cymezo.institute.util.onClickListener
import com.cymezo.institute.view.activity.NewCameraActivity
import com.cymezo.institute.view.base.BaseActivity
import com.cymezo.institute.view.dialog.open
import com.gyf.immersionbar.ImmersionBar
import com.tencent.mm.opensdk.modelmsg.SendAuth
import core.data.local.prefs.GroupPreferences
import java.io.File

/**
 * Home of the group photos: "my groups" (created, type 1), "my uploads" (joined, type 2) and
 * "start collecting" (type 1, where a group is created). The feature needs a bound WeChat account;
 * once bound, a group's share text copied to the clipboard opens that group to join it, by shooting
 * (camera, then payment) or by uploading a photo from the album.
 */
class GuidePageActivity : BaseActivity() {

    /** The clipboard watcher, set by GuidePageClipDataServiceConnection once bound. */
    var clipDataBinder: ClipDataService.ClipDataBinder? = null

    /** The share code read from the clipboard; empty means none. */
    var shareCode = ""

    /**
     * Lazy, so the view model is first fetched when handlingHttpData attaches its observers during
     * initUI.
     */
    val model: CommunityGuidePageViewModel by lazy {
        GuideViewModelLazy(this).invoke() as CommunityGuidePageViewModel
    }

    private val upModel: UpImageViewModel by lazy {
        GuideUpImageViewModelLazy(this).invoke() as UpImageViewModel
    }

    private val clipDataServiceConnection = GuidePageClipDataServiceConnection(this)
    /**
     * Records whether bindService succeeded, so startClipService does not bind twice and onStop
     * unbinds only a real binding.
     */
    private var clipServiceBound = false
    private var weChatLoginReceiver: WechatLoginReceiver? = null
    /**
     * Kept so the wechatLogin observer can dismiss it once binding succeeds.
     */
    private var wechatLoginDialog: WechatRegistrationDialog? = null
    private var modifyDialog: ModifyPersonalInformationDialog? = null

    /** The member's items of the join under way (sent with the uploaded photo's key). */
    private val customMessageInfo = ArrayList<UserInfo>()

    /** Set while a join that should open the camera is under way. */
    private var goCamera = false

    override fun getView(): Int = R.layout.activity_guide_page

    override fun initUI() {
        ImmersionBar.with(this).titleBar(toolbar).statusBarDarkFont(true).init()
        handlingHttpData()
        // Registered here and removed in onDestroy, so an answer that arrives while the activity
        // is stopped is still handled.
        weChatLoginReceiver = WechatLoginReceiver()
        // WeChat's answer to the authorisation comes as a local broadcast with the action "1".
        LocalBroadcastManager.getInstance(this).registerReceiver(weChatLoginReceiver!!, IntentFilter(1.toString()))
        // Only an account that is not yet bound sees the dialog; a bound one gets the clipboard
        // service from onStart instead.
        if (!GroupPreferences(this).isWechatBound()) {
            wechatLoginDialog = WechatRegistrationDialog(this)
            wechatLoginDialog!!.setClickListener(object : WechatRegistrationDialog.WechatRegistrationDialogListener {
                override fun commit() = loginWechat()
                override fun close() = finish()
            })
            // The user cannot dismiss it: the only ways out are commit, which starts the WeChat
            // request, or close, which finishes the screen.
            wechatLoginDialog.open(dismissAble = false)
        }
    }

    override fun initEvent() {
        findViewById<View>(R.id.ll_my_groups).onClickListener {
            jumpTo(CommunityListActivity::class.java, block = GuidePageInitUi1Lambda)
        }
        findViewById<View>(R.id.ll_my_uploads).onClickListener {
            jumpTo(CommunityListActivity::class.java, block = GuidePageInitUi2Lambda)
        }
        findViewById<View>(R.id.bt_create_group).onClickListener {
            jumpTo(CommunityListActivity::class.java, block = GuidePageInitUi5Lambda)
        }
    }

    private fun handlingHttpData() {
        // Also hides the progress bar, because a failed request is reported here and not on its
        // own LiveData.
        model.error.observe(this) {
            dismissBaseProgressBar()
            ToastUtil.showError(it)
        }
        model.wechatLogin.observe(this) {
            if (it.code == 200) {
                GroupPreferences(this).setWechatBound(true)
                wechatLoginDialog?.dismiss()
                ToastUtil.showSuccess("微信账号绑定完成")
                // onStart skipped the service while the account was unbound, so it is started here
                // once binding succeeds.
                startClipService()
            } else {
                // Group photos need a bound account, so a failed binding closes the screen.
                ToastUtil.showError("绑定微信账号异常，请稍候重试:${it.error}")
                finish()
            }
        }
        model.viewCommunityDetail.observe(this) {
            if (it.code == 200) {
                val result = it.result!!
                // The subtitle joins spec and background name, e.g. 一寸 and 白 give "一寸 | 白底".
                modifyDialog = ModifyPersonalInformationDialog(
                    this,
                    false,
                    result.organization_name,
                    result.end_time,
                    String.format("%s | %s底", result.spec_name, result.backgroup_name),
                    result.info_key
                )
                modifyDialog!!.setModifyPersonalInformationDialogClickListener(object :
                    ModifyPersonalInformationDialog.ModifyPersonalInformationDialogClickListener {
                    override fun submit(customMessageInfoList: List<UserInfo>, option: Int) {
                        // Replaced rather than appended, so items from an earlier submit never
                        // join this request; the upload path sends them only after the image
                        // upload finishes.
                        customMessageInfo.clear()
                        customMessageInfo.addAll(customMessageInfoList)
                        // 0 joins and then shoots; 1 uploads a photo from the album.
                        if (option == 0) {
                            showBaseProgressBar()
                            // Tells the join observer to open the camera instead of the member's
                            // photo page.
                            goCamera = true
                            model.setJoinCommunityOrModifyInformation(shareCode, RequestJoinCommunityOrModifyInfoBean().apply {
                                user_info.addAll(customMessageInfo)
                            })
                        } else if (option == 1) {
                            // No progress is shown yet; it starts only once a photo is picked and
                            // passes the size check.
                            album()
                        }
                    }
                })
                modifyDialog.open()
            } else {
                // A code that finds no group is dropped, so it is not used for a join.
                shareCode = ""
                ToastUtil.showFailure("获取团体信息异常！${it.error}")
            }
        }
        upModel.imageUpStatus.observe(this) {
            // Compared with ==, so a null status does neither branch.
            if (it == true) {
                model.setJoinCommunityOrModifyInformation(shareCode, RequestJoinCommunityOrModifyInfoBean().apply {
                    // The uploaded image's key; it is cleared right after so a later join does not
                    // carry it again.
                    image_key = upModel.upKey
                    user_info.addAll(customMessageInfo)
                })
                upModel.upKey = ""
            } else if (it == false) {
                dismissBaseProgressBar()
                ToastUtil.showWarning("上传图片失败")
            }
        }
        // After a join for shooting the camera opens; after an upload the member's photo page.
        model.joinCommunityOrModifyInformation.observe(this) {
            dismissBaseProgressBar()
            if (it.code == 200) {
                if (goCamera) {
                    goCamera = false
                    // The code can have been cleared by a failed detail lookup meanwhile; an empty
                    // one is reported instead of being passed to the camera.
                    if (shareCode != "") {
                        startActivity(Intent(this, NewCameraActivity::class.java).apply {
                            putExtra("fromWhere", "CommunityGuidePageActivity")
                            // The spec from the join answer; CustomParamsSpec is Serializable, so
                            // it goes as an extra.
                            putExtra("customParams", it.custom_params)
                            putExtra("shareCode", shareCode)
                        })
                    } else {
                        ToastUtil.showError("分享码异常！")
                    }
                } else {
                    // Records the upload in preferences, then opens the member's own photo page by
                    // member_id.
                    GroupPreferences(this).setPhotoUploaded(true)
                    ToastUtil.showSuccess("上传成功")
                    startActivity(Intent(this, CommunityMyPhotoDetail::class.java).apply {
                        putExtra("memberId", it.member_id)
                    })
                }
            } else {
                // Cleared on failure too, so the next successful join is not taken for a camera
                // join.
                goCamera = false
                ToastUtil.showFailure("上传异常：${it.error}")
            }
        }
    }

    private fun album() {
        Gallery.with(this).select { image ->
            val file = File(image.path)
            // Files above 8 MiB (8,388,608 bytes) are refused; smaller ones are read whole into
            // memory for the upload.
            if (file.length() > 8 * 1024 * 1024) {
                ToastUtil.showToast(getString(R.string.camera_activity_too_large_photo))
            } else {
                showBaseProgressBar()
                // The progress bar stays until imageUpStatus fails or the join answers.
                upModel.upImage(file.readBytes())
            }
        }
    }

    private fun loginWechat() {
        val req = SendAuth.Req()
        // The code comes back through the broadcast that WechatLoginReceiver handles.
        req.scope = "snsapi_userinfo"
        req.state = "证件照研究院"
        // sendReq returns false when the request cannot be handed to WeChat, reported as WeChat
        // missing; the dialog stays open for another try.
        if (!IDApplication.getWxApi().sendReq(req)) {
            ToastUtil.showWarning("未安装微信，无法绑定微信账号")
        }
    }

    private fun startClipService() {
        // Bound on a later main-thread pass, after onStart has returned.
        window.decorView.post {
            // Both onStart and a successful binding call this, so the flag prevents a second bind;
            // a finishing activity never binds.
            if (!clipServiceBound && !isFinishing) {
                // BIND_AUTO_CREATE creates the service if needed; a false return leaves the flag
                // false, so onStop will not unbind.
                clipServiceBound = bindService(Intent(this, ClipDataService::class.java), clipDataServiceConnection, Context.BIND_AUTO_CREATE)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        if (GroupPreferences(this).isWechatBound()) startClipService()
    }

    override fun onStop() {
        // Listening stops before unbinding so no clipboard callback reaches a stopped activity;
        // ClipDataService.onUnbind stops it as well.
        clipDataBinder?.stopListening()
        clipDataBinder = null
        if (clipServiceBound) {
            clipServiceBound = false
            unbindService(clipDataServiceConnection)
        }
        super.onStop()
    }

    override fun onDestroy() {
        // Matches the registration in initUI.
        weChatLoginReceiver?.let { LocalBroadcastManager.getInstance(this).unregisterReceiver(it) }
        super.onDestroy()
    }

    private inner class WechatLoginReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val code = intent.getStringExtra("code")
            // errCode defaults to 0 when missing, so only an explicit non-zero code counts as a
            // failure.
            val error = intent.getIntExtra("errCode", 0)
            // Run on the main thread because it may show toasts, start the binding request or
            // finish the activity.
            runOnUiThread {
                if (error == 0) {
                    if (code != null) {
                        model.setWechatLogin(RequestWechatLoginBean().apply { this.code = code })
                    } else {
                        ToastUtil.showError("绑定微信账号异常，请稍候重试")
                    }
                } else {
                    // Any non-zero errCode ends the screen.
                    ToastUtil.showError("使用团体照功能需要绑定微信账号")
                    finish()
                }
            }
        }
    }
}
