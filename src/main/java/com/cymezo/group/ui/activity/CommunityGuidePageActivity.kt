/*
 * Runs the group-photo entry screen: it requires a bound WeChat account, then lets the user create
 * a community in two steps or join one by share code, and afterwards opens the camera, the album
 * or a result screen. Fragment callbacks and the back key all lead into switchFragment or
 * processingReturns, which keep currentFragmentNumber in step with the visible page. Server calls
 * go through the view model, and their results come back through the observers that
 * handlingHttpData registers in initUI. The clipboard service is bound in onStart and released in
 * onStop. Its clipboard text, like the share-code dialog, fills shareCode and asks for community
 * details.
 */
package com.cymezo.group.ui.activity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.WindowManager

import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.gson.Gson
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.cymezo.group.network.InjectorUtil
import com.cymezo.group.network.bean.CustomParamsSpec
import com.cymezo.group.network.bean.RequestCreateCommunityBean
import com.cymezo.group.network.bean.RequestJoinCommunityOrModifyInfoBean
import com.cymezo.group.network.bean.RequestWechatLoginBean
import com.cymezo.group.network.bean.UserInfo
import com.cymezo.group.service.ClipDataService
import com.cymezo.group.ui.fragment.CommunityGuidePageFragment
import com.cymezo.group.ui.fragment.CommunityListFragment
import com.cymezo.group.ui.fragment.CreateCommunityStep01Fragment
import com.cymezo.group.ui.fragment.CreateCommunityStep02Fragment
import com.cymezo.group.ui.uiModel.CommunityGuidePageViewModel
import com.cymezo.group.uiComponent.dialog.GetterCommunityShareCodeDialog
import com.cymezo.group.uiComponent.dialog.ModifyPersonalInformationDialog
import com.cymezo.group.uiComponent.dialog.WechatRegistrationDialog
import com.cymezo.institute.R
import com.cymezo.institute.util.AlbumImageEngine
import com.cymezo.institute.util.BitmapUtil
import com.cymezo.institute.util.CacheManager
import com.cymezo.institute.util.DisplayUtil
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.util.NetworkUtil
import com.cymezo.institute.view.activity.NewCameraActivity
import com.cymezo.institute.view.base.BaseActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import core.data.local.prefs.GroupPreferences

import java.io.File
import java.util.ArrayList

/**
 * Implements the click listeners of four fragments. Each callback resolves to switchFragment,
 * processingReturns, showJoinCommunityDialog or step02, so page state lives only in this activity.
 */
class CommunityGuidePageActivity : BaseActivity(), CommunityGuidePageFragment.GuidePageClickListener, CreateCommunityStep01Fragment.CreateCommunityStep01FragmentClickListener, CreateCommunityStep02Fragment.CreateCommunityStep02FragmentClickListener, CommunityListFragment.CommunityListFragmentClickListener {

    /**
     * Assigned only in initUI when WeChat is not yet bound, so reading it on any other path throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var wechatLoginDialog: WechatRegistrationDialog
    /**
     * Built once on the first join request and then reused, so the share code passed to instance()
     * is the value shareCode had at that first call.
     */
    private var getterCommunityShareCodeDialog: GetterCommunityShareCodeDialog? = null
    /**
     * Replaced by a new dialog on every successful community-detail response.
     */
    lateinit var modifyPersonalInformationDialog: ModifyPersonalInformationDialog
    private var weChatLoginReceiver: WechatLoginReceiver? = null
    private var createCommunityStep01: CreateCommunityStep01Fragment? = null
    private var createCommunityStep02: CreateCommunityStep02Fragment? = null
    private var communityGuidePageFragment: CommunityGuidePageFragment? = null
    private var communityListFragment: CommunityListFragment? = null
    /**
     * Built by step02 and completed by step02Info, which dereferences it with !!, so step one must
     * have finished before step two submits.
     */
    private var createCommunityInfo: RequestCreateCommunityBean? = null
    /**
     * 0 is the guide state, 1 is create step one and 2 is create step two. processingReturns reads
     * it to decide what back does.
     */
    private var currentFragmentNumber = 0
    /**
     * Set by the share-code dialog or the clipboard listener, and reset to empty when the detail
     * lookup fails. The camera is only opened while it is non-empty.
     */
    var shareCode = ""
    /**
     * Holds the form entries from the information dialog only until they are copied into the join
     * request.
     */
    val customMessageInfo = ArrayList<UserInfo>()
    /**
     * Non-null only between a service connection and onStop. clipServiceBound records that
     * bindService returned true, so unbinding happens only for a real bind.
     */
    var clipDataBinder: ClipDataService.ClipDataBinder? = null
    private var clipServiceBound = false
    /**
     * Set when the dialog submits with option 0. The join-result observer uses it to choose the
     * camera path over the upload-success path, then resets it.
     */
    var goCamera = false

    /**
     * Created lazily on first access, which is handlingHttpData during initUI, once the activity
     * can act as the ViewModelStoreOwner.
     */
    private val model by lazy {
        ViewModelProvider(this, InjectorUtil.getCommunityGuidePageVMFactory()).get(CommunityGuidePageViewModel::class.java)
    }

    override fun getView(): Int {
        return R.layout.activity_commuity_guide_page
    }

    /**
     * Observers are registered before the login receiver, so a login result triggered by the
     * broadcast always has an observer waiting.
     */
    override fun initUI() {
        initStatus()
        handlingHttpData()
        weChatLoginReceiver = WechatLoginReceiver()
        // The action is the string "1", and only local broadcasts sent with exactly that action
        // reach WechatLoginReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(weChatLoginReceiver!!, IntentFilter(1.toString()))
        if (!GroupPreferences(this).isWechatBound()) {
            wechatLoginDialog = WechatRegistrationDialog.getInstance()
            wechatLoginDialog.setClickListener(object : WechatRegistrationDialog.WechatRegistrationDialogListener {
                override fun commit() = loginWechat()
                // Closing the registration dialog finishes the activity, so the screen cannot be
                // used without binding WeChat.
                override fun close() = finish()
            })
            wechatLoginDialog.show(supportFragmentManager, "wechatLoginDialog")
        }
    }

    /**
     * Every observer is tied to this activity's lifecycle, so results are delivered only while it
     * is at least started.
     */
    private fun handlingHttpData() {
        model.wechatLogin.observe(this, Observer {
            // Only code 200 counts as success. A failed WeChat binding finishes the activity, just
            // as declining the dialog does.
            if (it.code == 200) {
                Gson().toJson(it)
                ToastUtil.showSuccess("微信账号绑定完成")
            } else {
                ToastUtil.showError("绑定微信账号异常，请稍候重试:${it.error}")
                finish()
            }
        })
        model.createCommunity.observe(this, Observer {
            if (it.code == 200) {
                // On success, the step fragments are cleared, the page returns to state 0 and
                // CommunityInfoActivity opens with organization_id. result!! throws if a 200
                // response carries no result.
                GroupPreferences(this).setCommunityCreated(true)
                clearDetail()
                switchFragment(0)
                val intent = Intent(this, CommunityInfoActivity::class.java)
                intent.putExtra("communityID", it.result!!.organization_id)
                startActivity(intent)
            } else ToastUtil.showError("创建团体失败！: ${it.error}")
        })
        model.viewCommunityDetail.observe(this, Observer {
            if (it.code == 200) {
                // Joins the spec and background names. For example, spec_name "A" and
                // backgroup_name "white" give "A | white底".
                val specAndIsWhiteSpec = String.format("%s | %s底", it.result!!.spec_name, it.result!!.backgroup_name)
                modifyPersonalInformationDialog = ModifyPersonalInformationDialog.instance(false, it.result!!.organization_name, it.result!!.end_time, specAndIsWhiteSpec, it.result!!.info_key)
                modifyPersonalInformationDialog.setModifyPersonalInformationDialogClickListener(object : ModifyPersonalInformationDialog.ModifyPersonalInformationDialogClickListener {
                    override fun submit(customMessageInfoList: MutableList<UserInfo>, option: Int) {
                        customMessageInfo.clear()
                        customMessageInfo.addAll(customMessageInfoList)
                        // Option 0 sends the join request and marks goCamera, and option 1 opens
                        // the album. Any other value only stores the list.
                        if (option == 0) {
                            showBaseProgressBar()
                            goCamera = true
                            val requestJoinCommunityOrModifyInfoBean = RequestJoinCommunityOrModifyInfoBean()
                            requestJoinCommunityOrModifyInfoBean.user_info.addAll(customMessageInfo)
                            model.setJoinCommunityOrModifyInformation(shareCode, requestJoinCommunityOrModifyInfoBean)
                            // Clearing is safe here because addAll has already copied the entries
                            // into the request bean's own user_info list.
                            customMessageInfo.clear()
                        } else if (option == 1) {
                            goFileProvider()
                        }
                    }
                })
                modifyPersonalInformationDialog.show(supportFragmentManager, "modifyPersonalInformationDialog")
            } else {
                // Resetting the code keeps a share code that failed lookup from later reaching the
                // camera.
                shareCode = ""
                ToastUtil.showFailure("获取团体信息异常！${it.error}")
            }
        })
        model.joinCommunityOrModifyInformation.observe(this, Observer {
            // The progress bar shown for option 0 is dismissed on every join response, whether it
            // succeeded or failed.
            dismissBaseProgressBar()
            if (it.code == 200) {
                if (goCamera) {
                    goCamera = false
                    dismissBaseProgressBar()
                    // The camera receives fromWhere, the server's custom_params and the share
                    // code. An empty shareCode shows an error instead.
                    if (shareCode != "") startActivity(Intent(this, NewCameraActivity::class.java).also { cameraIntent ->
                        cameraIntent.putExtra("fromWhere", "CommunityGuidePageActivity")
                        cameraIntent.putExtra("customParams", it.custom_params)
                        cameraIntent.putExtra("shareCode", shareCode)
                    })
                    else ToastUtil.showError("分享码异常！")
                } else {
                    // With goCamera false, the response is treated as a finished upload. The
                    // photo-uploaded preference is set, the page returns to state 0 and the
                    // member's photo detail opens.
                    GroupPreferences(this).setPhotoUploaded(true)
                    ToastUtil.showSuccess("上传成功")
                    switchFragment(0)
                    val intent = Intent(this, CommunityMyPhotoDetail::class.java)
                    intent.putExtra("memberId", it.member_id)
                    startActivity(intent)
                }
            } else ToastUtil.showFailure("上传异常：${it.error} —${shareCode}")
        })
    }

    @Suppress("DEPRECATION")
    @SuppressLint("InlinedApi")
    private fun initStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT) {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        // On Lollipop and later, content is laid out behind a transparent status bar with
        // light-status icons and a white navigation bar. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
        // required for statusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.WHITE
        }
        // Padding is corrected only when DisplayUtil reports that the display needs it.
        if (DisplayUtil.needsContentAdjust(this)) DisplayUtil.adjustContent(findViewById(android.R.id.content))
    }


    /**
     * Each resume resets to state 0, so returning from the camera or a result screen lands back in
     * the guide state.
     */
    override fun onResume() {
        switchFragment(0)
        super.onResume()
    }

    override fun onStart() {
        // The clipboard service is bound only once WeChat is bound. onStop unbinds it whenever a
        // bind succeeded.
        if (GroupPreferences(this).isWechatBound()) startClipService()
        super.onStart()
    }

    override fun onStop() {
        // Listening is stopped before the binder reference is dropped. unbindService is called
        // only after a successful bind, because unbinding an unbound connection throws
        // IllegalArgumentException.
        clipDataBinder?.stopListening()
        clipDataBinder = null
        if (clipServiceBound) {
            unbindService(clipDataServiceConnection)
            clipServiceBound = false
        }
        super.onStop()
    }

    override fun onDestroy() {
        // Removes whichever fragment instances exist in one transaction. commitAllowingStateLoss
        // is used because instance state may already be saved by this point.
        val transaction = supportFragmentManager.beginTransaction()
        communityGuidePageFragment?.let {
            transaction.remove(it)
            communityGuidePageFragment = null
        }
        createCommunityStep01?.let {
            transaction.remove(it)
            createCommunityStep01 = null
        }
        createCommunityStep02?.let {
            transaction.remove(it)
            createCommunityStep02 = null
        }
        communityListFragment?.let {
            transaction.remove(it)
            communityListFragment = null
        }
        transaction.commitAllowingStateLoss()
        // Matches the registration made in initUI.
        weChatLoginReceiver?.let { LocalBroadcastManager.getInstance(this).unregisterReceiver(it) }
        CacheManager.clear()
        super.onDestroy()
    }


    /**
     * Back is always consumed (true), so the default finish never runs, and processingReturns
     * decides instead. All other keys return false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        var bool = false
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            processingReturns(currentFragmentNumber)
            bool = true
        }
        return bool

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                processingReturns(currentFragmentNumber)
                false
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * State 0 finishes, and state 1 clears both step forms and returns to 0. State 2 goes back to
     * step one with its entries kept. Any other number does nothing.
     */
    private fun processingReturns(number: Int) {
        when (number) {
            0 -> finish()
            1 -> {
                clearDetail()
                switchFragment(0)
            }
            2 -> switchFragment(1)
        }
    }

    private fun clearFragment(transaction: FragmentTransaction) {
        communityGuidePageFragment?.let { transaction.remove(it) }
        createCommunityStep01?.let { transaction.remove(it) }
        createCommunityStep02?.let { transaction.remove(it) }
        createCommunityStep01 = null
        createCommunityStep02 = null
        communityGuidePageFragment = null
    }

    /**
     * Hides every existing fragment, then adds the target once or shows the kept instance, so
     * entered data survives moving between steps. Case 0 adds or shows nothing and only records
     * the state.
     */
    private fun switchFragment(number: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        hideFragments(transaction)
        when (number) {
            0 -> {
                currentFragmentNumber = 0
            }
            1 -> {
                currentFragmentNumber = 1
                if (createCommunityStep01 == null) {
                    createCommunityStep01 = CreateCommunityStep01Fragment.getInstance()
                    transaction.add(R.id.frame_layout, createCommunityStep01!!)
                } else transaction.show(createCommunityStep01!!)
            }
            2 -> {
                currentFragmentNumber = 2
                if (createCommunityStep02 == null) {
                    createCommunityStep02 = CreateCommunityStep02Fragment.getInstance()
                    transaction.add(R.id.frame_layout, createCommunityStep02!!)
                } else transaction.show(createCommunityStep02!!)
            }
        }
        transaction.commit()
    }

    /**
     * Each reference is null-checked, so fragments that were never created are skipped.
     */
    private fun hideFragments(transaction: FragmentTransaction) {
        communityGuidePageFragment?.let { transaction.hide(it) }
        createCommunityStep01?.let { transaction.hide(it) }
        createCommunityStep02?.let { transaction.hide(it) }
        communityListFragment?.let { transaction.hide(it) }
    }


    /**
     * The fragment back buttons use the current state, so they behave the same as the hardware
     * back key.
     */
    override fun guidePageBack() = processingReturns(currentFragmentNumber)

    override fun createGroup() = switchFragment(1)

    override fun joinGroup() = showJoinCommunityDialog()

    override fun joinCommunity() = showJoinCommunityDialog()

    override fun communityListBack() = processingReturns(currentFragmentNumber)

    override fun step01Back() = processingReturns(currentFragmentNumber)

    override fun step01Info(createCommunityInfo: RequestCreateCommunityBean) = step02(createCommunityInfo)

    override fun createCommunity() = switchFragment(1)

    /**
     * A fresh bean receives the four step-one fields, replacing any bean from an earlier pass,
     * before step two is shown.
     */
    private fun step02(createCommunityInfo: RequestCreateCommunityBean) {
        this.createCommunityInfo = RequestCreateCommunityBean()
        this.createCommunityInfo!!.organization_name = createCommunityInfo.organization_name
        this.createCommunityInfo!!.count = createCommunityInfo.count
        this.createCommunityInfo!!.deadline = createCommunityInfo.deadline
        this.createCommunityInfo!!.info_key = createCommunityInfo.info_key
        switchFragment(2)
    }

    override fun step02Back() = processingReturns(currentFragmentNumber)
    /**
     * Copies the nine spec fields into the pending bean and submits it. The response arrives in
     * the createCommunity observer.
     */
    override fun step02Info(customParams: CustomParamsSpec) {
        createCommunityInfo!!.custom_params.spec_name = customParams.spec_name
        createCommunityInfo!!.custom_params.file_size = customParams.file_size
        createCommunityInfo!!.custom_params.mm_size = customParams.mm_size
        createCommunityInfo!!.custom_params.dpi = customParams.dpi
        createCommunityInfo!!.custom_params.photo_format = customParams.photo_format
        createCommunityInfo!!.custom_params.custom_size = customParams.custom_size
        createCommunityInfo!!.custom_params.background_color = customParams.background_color
        createCommunityInfo!!.custom_params.ratios = customParams.ratios
        createCommunityInfo!!.custom_params.place_params = customParams.place_params
        model.createCommunity(createCommunityInfo!!)
    }

    /**
     * Sends a WeChat auth request with scope snsapi_userinfo. The code it yields is handled by
     * WechatLoginReceiver, which forwards it to setWechatLogin.
     */
    private fun loginWechat() {
        val api = WXAPIFactory.createWXAPI(this@CommunityGuidePageActivity, "YOUR_WECHAT_APP_ID")
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "证件照研究院"
        api.sendReq(req)
    }

    /**
     * On commit, the entered code is stored and a detail lookup starts. A successful response then
     * opens the information dialog through the viewCommunityDetail observer.
     */
    private fun showJoinCommunityDialog() {
        if (getterCommunityShareCodeDialog == null) {
            getterCommunityShareCodeDialog = GetterCommunityShareCodeDialog.instance(shareCode)
            getterCommunityShareCodeDialog!!.setClickListener(object : GetterCommunityShareCodeDialog.GetterCommunityShareCodeDialogListener {
                override fun commit(shareCode: String) {
                    this@CommunityGuidePageActivity.shareCode = shareCode
                    model.getViewCommunityDetails(shareCode)
                }
            })
        }
        getterCommunityShareCodeDialog!!.show(supportFragmentManager, "getterCommunityShareCodeDialog")
    }

    // Both SDK branches open the album
    private fun goFileProvider() {
        when (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            true -> album()
            false -> album()
        }
    }

    /**
     * The picker opens only when NetworkUtil reports a connection, and its result goes to
     * selectPhotoCallBack.
     */
    private fun album() {
        if (NetworkUtil.isConnected(this)) {
            com.huantansheng.easyphotos.b.a(this, false, AlbumImageEngine.getInstance()).c(false).a(true, true, null)
                    .a(selectPhotoCallBack)
        } else ToastUtil.showError("未检测到网络")
    }


    /**
     * Only the first selected photo is used. An empty selection, an empty path or a file
     * BitmapUtil cannot decode all show the same error string.
     */
    private val selectPhotoCallBack by lazy {
        object : com.huantansheng.easyphotos.c.b {
            override fun onResult(photos: java.util.ArrayList<Photo>?, isOriginal: Boolean) {
                when {
                    !photos.isNullOrEmpty() -> {
                        val path = photos[0].path
                        ToastUtil.log("onActivityResult: $path")
                        if (TextUtils.isEmpty(path)) ToastUtil.showError(getString(R.string.camera_activity_null_data_photo))
                        else {
                            val file = File(path)
                            val bitmap = BitmapUtil.getBitmap(file.absolutePath)
                            when {
                                bitmap != null -> {
                                    showBaseProgressBar()
                                }
                                else -> ToastUtil.showError(getString(R.string.camera_activity_null_data_photo))
                            }
                        }
                    }
                    else -> ToastUtil.showError(getString(R.string.camera_activity_null_data_photo))
                }
            }
        }
    }

    /**
     * Declared inner so it can reach the view model and finish() on the activity.
     */
    private inner class WechatLoginReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            ToastUtil.log("onReceive:WechatLoginReceiver")
            val code = intent.getStringExtra("code")
            // errCode defaults to 0 when absent, so a broadcast without it counts as success. A
            // missing code then shows the binding error.
            val error = intent.getIntExtra("errCode", 0)
            // The result is handled on the UI thread because it touches toasts, the view model and
            // finish().
            this@CommunityGuidePageActivity.runOnUiThread {
                when (error == 0) {
                    true -> if (code != null) {
                        ToastUtil.log("code :$code")
                        val requestWechatLoginBean = RequestWechatLoginBean()
                        requestWechatLoginBean.code = code
                        model.setWechatLogin(requestWechatLoginBean)
                    } else ToastUtil.showError("绑定微信账号异常，请稍候重试")
                    false -> {
                        ToastUtil.showError("使用团体照功能需要绑定微信账号")
                        finish()
                    }
                }
            }
        }

    }

    //服务
    private val clipDataServiceConnection = object : ServiceConnection {
        // On connection, the binder is stored, a clipboard listener is installed and listening
        // starts. The binder is released again in onStop.
        override fun onServiceConnected(componentName: ComponentName, service: IBinder) {
            ToastUtil.log("onServiceConnected：：componentName：：$componentName")
            clipDataBinder = service as ClipDataService.ClipDataBinder
            val onClipboardListener = object : ClipDataService.OnClipboardListener {
                override fun onClipboardListener(clipData: String) {
                    // Any clipboard text is taken as a share code. The clipboard is then replaced
                    // with empty text, so the same text does not arrive again.
                    shareCode = clipData
                    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText("123", ""))
                    model.getViewCommunityDetails(clipData)
                }
            }
            clipDataBinder?.setOnClipboardListener(onClipboardListener)
            clipDataBinder?.startListening()
        }

        // Only listening is stopped here, while clipDataBinder and clipServiceBound stay as they
        // are until onStop.
        override fun onServiceDisconnected(componentName: ComponentName) {
            clipDataBinder?.stopListening()
            ToastUtil.log("onServiceDisconnected：：componentName：：$componentName")
        }
    }

    private fun startClipService() {
        // The bind runs after the current frame. Before binding, it re-checks that no bind exists
        // and that the activity is still started, since onStop may run before the posted block.
        window.decorView.post {
            val clipServiceIntent = Intent(this@CommunityGuidePageActivity, ClipDataService::class.java)
            if (!clipServiceBound && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) clipServiceBound = bindService(clipServiceIntent, clipDataServiceConnection, Context.BIND_AUTO_CREATE)
        }
    }

    /**
     * Resets the entries of whichever step fragments exist, while fragments not yet created are
     * skipped.
     */
    private fun clearDetail() {
        createCommunityStep01?.clearDetail()
        createCommunityStep02?.clearDetail()
    }
}
