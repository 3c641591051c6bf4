/*
 * Drives a photo-editing screen where a processed photo is tuned through three tabbed fragments
 * for background colour, beauty and clothes, and can then be saved on a preview screen. Fragment
 * callbacks change the current selections: spec details and clothes come from the presenter, while
 * new renders come from the view model's manufacture task, whose result or error LiveData leads to
 * showImage or to manufactureFail. showImage loads the first result's image URL with Glide,
 * recolours the background locally, applies local beauty when the server does not, and sizes the
 * preview. Before each load it snapshots the selections; a failure restores that snapshot, and
 * saving forwards the snapshot to the preview activity.
 */
package com.cymezo.institute.view.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.braviro.Beauty
import com.cymezo.group.network.bean.CustomParamsSpec
import com.cymezo.institute.R
import com.cymezo.institute.config.AppConfig
import com.cymezo.institute.model.bean.apiV2.ClothesBean
import com.cymezo.institute.model.bean.apiV2.ManufactureBean
import com.cymezo.institute.model.bean.apiV2.ManufactureRequestBean
import com.cymezo.institute.model.bean.apiV2.SearchSpecIdBean
import com.cymezo.institute.model.bean.apiV2.SpecColorBean
import com.cymezo.institute.model.bean.apiV2.SpecInfoBean
import com.cymezo.institute.model.bean.apiV2.SpecsGroupBean
import com.cymezo.institute.util.BackgroundUtil
import com.cymezo.institute.util.NetworkUtil
import com.cymezo.institute.util.StatusBarUtil
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.view.NoMultiClickListener
import com.cymezo.institute.view.base.BaseActivity
import com.cymezo.institute.view.dialog.MessageDialog
import com.cymezo.institute.view.dialog.open
import com.cymezo.institute.view.fragment.ManufactureBackgroundColorFragment
import com.cymezo.institute.view.fragment.ManufactureBeautyFragment
import com.cymezo.institute.view.fragment.ManufactureClothesFragment
import com.cymezo.institute.view.fragment.ManufactureSpecFragment
import com.cymezo.institute.view.model.PollingManufactureViewModel
import com.tencent.bugly.crashreport.BuglyLog
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_manufacture.*
import top.hasiy.toasts.Toasty

/**
 * Implements the callback interfaces of four fragments and the presenter's view contract, so
 * fragments and presenter report back through the overrides below.
 */
class ManufactureActivity : BaseActivity(), ManufactureSpecFragment.FragmentSpecCallBack,
        ManufactureBackgroundColorFragment.FragmentBackgroundColorCallBack,
        ManufactureBeautyFragment.FragmentBeautyCallBack, ManufactureClothesFragment.FragmentClotheCallBack,
        ManufactureContract.IView {

    /**
     * Built in initUI; setPresenter is a no-op, so this field is the only presenter reference.
     */
    private lateinit var manufacturePresenter: ManufacturePresenter
    /**
     * The three tab fragments are created on the first visit to their tab, and are null until
     * then.
     */
    private var manufactureBackgroundColorFragment: ManufactureBackgroundColorFragment? = null
    private var manufactureBeautyFragment: ManufactureBeautyFragment? = null
    private var manufactureClothesFragment: ManufactureClothesFragment? = null
    /**
     * Clothes list from the presenter; the clothes fragment cannot be built while this is null.
     */
    private var clothesBean: ClothesBean? = null
    private var specsGroupInfo: SpecsGroupBean? = null
    /**
     * Set from the preview screen's result; when true, onActivityResult jumps back to the clothes
     * tab.
     */
    private var backClotheTab = false
    /**
     * Set when the clothes tab was asked for before the list arrived; saveClothesListInfo then
     * opens tab 2 and clears it.
     */
    private var loadingClothes = false

    /**
     * Progress flags that showAnimator reads in order: spec, background, beauty, clothes.
     */
    private var animationsSpec = false
    private var animationsBackground = false
    private var animationsBeauty = false
    private var animationsClothes = false

    /**
     * Latest render: showImage reads the first result's image_url, and local beauty decodes
     * beauty_intermediate_result from Base64.
     */
    private var manufacture: ManufactureBean? = null

    private lateinit var quitDialog: MessageDialog
    private var unselectedSpecDialog: MessageDialog? = null
    private lateinit var unselectedBackgroundDialog: MessageDialog

    /**
     * 0 means no spec is chosen: showImage then shows the raw image, and the grey save button
     * opens the spec dialog. The custom-params path sets it to -4.
     */
    private var selectSpecId: Int = 0

    /**
     * Scoped to this activity through ViewModelProvider(this), and created lazily on first access
     * in initUI.
     */
    private val model: PollingManufactureViewModel by lazy {
        ViewModelProvider(this).get(PollingManufactureViewModel::class.java)
    }

    /**
     * Intentionally empty; initUI constructs the presenter itself.
     */
    override fun setPresenter(presenter: ManufacturePresenter) {
    }

    override fun getView(): Int {
        return R.layout.activity_manufacture
    }

    /**
     * Index into specColorBean, with -2 meaning no background is chosen yet. saveSpecInfo resets
     * it to -2 because each new spec brings its own colour list.
     */
    private var selectedBackNumber: Int = -2
    /**
     * Filled by saveSpecInfo from the spec's background_color list; selectedBackNumber indexes
     * into it.
     */
    private val specColorBean: ArrayList<SpecColorBean> = ArrayList()

    private var specInfo: SpecInfoBean? = null

    //自定义
    private var customParams: CustomParamsSpec? = null
    /**
     * Read from the intent only on the custom-params path, and forwarded to the preview screen.
     */
    private var shareCode: String? = null
    private var couponCode: String? = null

    /**
     * The touch listener below consumes events without calling performClick, hence the
     * suppression.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun initEvent() {
        manufacture_bar.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                ToastUtil.logDebug("tab::onTabSelected::" + tab.position)
                // Sends an analytics event per tab; any position above 2 sends an empty event id.
                MobclickAgent.onEvent(this@ManufactureActivity,
                    when (tab.position) {
                        0 -> "B_edit_color"
                        1 -> "B_edit_beauty"
                        2 -> "B_edit_cloth"
                        else -> ""
                    }
                )
                // With custom params the background tab is not allowed: selecting it bounces back
                // to the beauty tab and shows a warning.
                if (customParams == null) {
                    switchIconSelected(tab.position)
                    switchFragment(tab.position)
                } else {
                    when (tab.position) {
                        0 -> {
                            // backBeautyTab selects tab 1, which re-enters this listener with
                            // position 1.
                            backBeautyTab()
                            ToastUtil.showWarning("自定义规格不可选背景色")
                        }
                        in 1..2 -> {
                            switchIconSelected(tab.position)
                            switchFragment(tab.position)
                        }
                    }
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }
        })

        // Press-and-hold comparison: while held, showImage renders with a default FairLevel, and
        // release redraws with the current one. The button is only visible on the beauty tab under
        // local beauty.
        contrast_original.setOnTouchListener { _, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    previewWithoutBeauty = true
                    showImage()
                }
                MotionEvent.ACTION_UP -> {
                    previewWithoutBeauty = false
                    showImage()
                }
            }
            // Consuming every event keeps ACTION_UP coming to this listener, so the preview always
            // returns to the beautified image.
            true
        }

    }

    /**
     * Both states keep the button visible and replace its click listener. True gives the accent
     * colour and opens the preview screen; false gives grey and explains what is still missing.
     */
    private fun changeSaveStatus(status: Boolean) {
        if (status) {
            tv_save.visibility = View.VISIBLE
            tv_save.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
            tv_save.setOnClickListener(object : NoMultiClickListener() {
                override fun onNoMultiClick(v: View) {
                    MobclickAgent.onEvent(this@ManufactureActivity,"B_edit_save")
                    // Saving needs the network; without it a warning is shown and nothing else
                    // happens.
                    if (!NetworkUtil.isConnected(this@ManufactureActivity)) {
                        ToastUtil.showWarning("未检测到网络")
                    } else {
                        goPreviewPage()
                    }
                }
            })
        } else if (!status) {
            tv_save.visibility = View.VISIBLE
            tv_save.setTextColor(ContextCompat.getColor(this, R.color.textGray))
            tv_save.setOnClickListener(object : NoMultiClickListener() {
                override fun onNoMultiClick(v: View) {
                    // A previous spec dialog that is still showing is dismissed before a new one
                    // is built, so repeated taps do not stack dialogs.
                    if (selectSpecId == 0) {
                        unselectedSpecDialog?.let {
                            if (it.isShow) {
                                unselectedSpecDialog?.dismiss()
                            }
                        }
                        unselectedSpecDialog = MessageDialog(this@ManufactureActivity, 6)
                        unselectedSpecDialog!!.open()
                    } else {
                        // A spec is chosen but no background has been picked yet.
                        unselectedBackgroundDialog.open()
                    }
                }
            })
        }
    }

    /**
     * Sends the manufactureComplete* snapshot rather than the live selections, so the preview
     * matches the image last loaded.
     */
    private fun goPreviewPage() {
        val intent = Intent(this, NewPreviewActivity::class.java)
        intent.putExtra("originalKey", originalKey)
        intent.putExtra("specInfo", specInfo)
        intent.putExtra("specId", manufactureCompleteSpecId)
        intent.putExtra("backNumber", manufactureCompleteBackNumber)
        intent.putExtra("fairLevel", manufactureCompleteFairLevel)
        // Only the first clothes key is sent; the list starts as ["-1"] and is replaced with
        // one-element lists.
        intent.putExtra("clothe", manufactureCompleteClothe.first())
        intent.putExtra("faceInfo", manufacture!!.beauty_intermediate_result)
        intent.putExtra("manufacture", manufacture)
        intent.putExtra("isMultipleBackground", isMultipleBackground)
        intent.putExtra("isInsuranceService", isInsuranceService)
        customParams?.let {
            intent.putExtra("customParams", it)
            intent.putExtra("shareCode", shareCode)
            couponCode?.let { di ->
                intent.putExtra("couponCode", di)
            }
        }
        // Both flags are one-shot: they are cleared after sending and set again only from the
        // preview screen's result.
        isMultipleBackground = false
        isInsuranceService = false
        // 965 is the request code that onActivityResult matches.
        startActivityForResult(intent, 965)
    }

    private var originalKey: String? = null
    private var manufactureKey: String? = null

    private var previewWithoutBeauty = false
    private var originalBitmap: Bitmap? = null
    private lateinit var showBitmap: Bitmap

    /**
     * Order matters: fragments are recovered, intent data is read and validated, the spec or
     * custom path starts its requests, the dialogs are built, and then the view model is observed.
     */
    override fun initUI() {
        StatusBarUtil.setColor(this, R.color.colorPrimaryDark)
        manufacturePresenter = ManufacturePresenter(this)
        // After a recreation the fragment manager has restored the tabs added before; they are taken back by tag.
        manufactureBackgroundColorFragment = supportFragmentManager.findFragmentByTag("0") as ManufactureBackgroundColorFragment?
        manufactureBeautyFragment = supportFragmentManager.findFragmentByTag("1") as ManufactureBeautyFragment?
        manufactureClothesFragment = supportFragmentManager.findFragmentByTag("2") as ManufactureClothesFragment?

        selectSpecId = intent.getIntExtra("specId", 0)
        // originalKey comes from the "imageKey" extra and is passed to every manufacture task.
        originalKey = intent.getStringExtra("imageKey")
        manufacture = intent.getSerializableExtra("manufacture") as ManufactureBean
        // Without both the render and the key the screen cannot work, so it shows an error and
        // finishes.
        if (manufacture != null && originalKey != null) {
            manufactureKey = manufacture!!.result!!.first().key!!
        } else {
            ToastUtil.showError("数据异常！请稍后重试~")
            finish()
        }

        // Custom params switch the screen into a mode with no spec or background choice; most
        // branches below test this field.
        customParams = intent.getSerializableExtra("customParams") as CustomParamsSpec?
        if(customParams==null) {
            // With no spec, only the raw image is shown. With a spec, getSpecDetail leads to
            // saveSpecInfo, which starts a new manufacture task.
            if (selectSpecId == 0) {
                showDialog()
                showImage()
                showAnimator()
            } else {
                showDialog()
                animationsSpec = true
                showAnimator()
                manufacturePresenter.getSpecDetail(selectSpecId)
            }

            ToastUtil.showInfo("specId:$selectSpecId")
            ToastUtil.showInfo("originalKey:$originalKey")
            // The groups arrive in saveSpecsGroupInfo, which opens the background tab.
            manufacturePresenter.getSpecGroupDetail()
            changeSaveStatus(false)
        }else{
            shareCode = intent.getStringExtra("shareCode")
            couponCode = intent.getStringExtra("couponCode")
            // The custom path marks spec, background and beauty as done, so showAnimator reaches
            // status 2, and saving is enabled at once.
            selectSpecId = -4
            animationsSpec = true
            animationsBackground = true
            animationsBeauty = true
            changeSaveStatus(true)
            showAnimator()
            backBeautyTab()
        }
        // Both paths fetch clothes up front, so the clothes tab usually finds the list ready.
        manufacturePresenter.getClothesList()

        initDialog()

        // A failed task hides progress, warns, and rolls the selections back to the last snapshot.
        model.error.observe(this, Observer<String> {
            dismissDialog()
            ToastUtil.showWarning(it)
            manufactureFail()
        })

        // A successful task replaces the render and redraws it.
        model.result.observe(this, Observer<ManufactureBean> {
            dismissDialog()
            saveManufactureInfo(it)
        })
    }

    /**
     * Cancelling the quit dialog finishes the activity; commit does nothing, so the user stays on
     * the screen.
     */
    private fun initDialog() {
        quitDialog = MessageDialog(this, 1)
        quitDialog.setClickListener(object : MessageDialog.MessageDialogListener {
            override fun cancel() {
                finish()
            }

            override fun commit() {

            }

        })
        unselectedBackgroundDialog = MessageDialog(this, 2)
        unselectedBackgroundDialog.setClickListener(object : MessageDialog.MessageDialogListener {
            override fun cancel() {
            }

            override fun commit() {
            }
        })
    }

    /**
     * Lets fragments ask whether the screen is in custom-params mode.
     */
    override fun hasCustomParams(): CustomParamsSpec? {
        return customParams
    }

    /**
     * Redraws the preview from the current render and selections. Calls come from spec,
     * background, beauty and result changes.
     */
    private fun showImage() {
        val url = manufacture?.result?.first()?.image_url
        // A blank URL returns before the snapshot, so the last good snapshot is kept.
        if (url.isNullOrBlank()) return
        // The snapshot is taken when the load starts, not when it succeeds, so manufactureFail
        // falls back to the selections of the latest attempt.
        manufactureComplete()
        BuglyLog.i(tag, url)
        Glide.with(this)
                .asBitmap()
                .load(url)
                .listener(object : RequestListener<Bitmap> {
                    // Returning true marks the failure as handled, so the target's failure
                    // callback is not run.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
                        ToastUtil.showInfo("加载图片失败！请稍候重试！")
                        // A failure ends this load and hides the progress bar. Returning true
                        // keeps Glide from passing the failure on to the target.
                        dismissDialog()
                        return true
                    }

                    // Returning false lets the bitmap go on to the SimpleTarget below.
                    override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        if (resource == null) {
                            ToastUtil.showError("加载图片失败，请重试。")
                            dismissDialog()
                            return true
                        }
                        return false
                    }
                })
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {

                        try {
                            // With no spec, the raw render goes into the plain image view and no
                            // sizing or beauty is applied.
                            if (selectSpecId == 0) {
                                iv_photo.visibility = View.GONE
                                iv_photo_no_spec.visibility = View.VISIBLE
                                dismissDialog()
                                iv_photo_no_spec.setImageBitmap(resource)
                            } else {
                                iv_photo.visibility = View.VISIBLE
                                iv_photo_no_spec.visibility = View.GONE
                                originalBitmap = resource
                                var bgBitmap = resource
                                // A background index is applied only when one is chosen and in
                                // range. For example, 2 with three colours recolours, while -2 or
                                // 5 leaves the bitmap unchanged unless custom params supply their
                                // first background colour.
                                if (selectedBackNumber != -2 && selectedBackNumber < specColorBean.size) {
                                    bgBitmap = BackgroundUtil.replaceBackground(resource, specColorBean[selectedBackNumber])
                                } else if (customParams != null) {
                                    bgBitmap = BackgroundUtil.replaceBackground(resource, customParams!!.background_color!!.first())
                                }
                                // Server beauty means the render is already beautified. Otherwise
                                // Beauty.beauty runs locally on the recoloured bitmap, and a null
                                // result or key falls back to the unbeautified bitmap with an
                                // error toast.
                                showBitmap = if (AppConfig.isServerBeauty())
                                    bgBitmap
                                else {
                                    ToastUtil.showInfo("使用本地美颜")
                                    // The comparison button forces a default FairLevel, which
                                    // shows the image without the user's beauty settings.
                                    val jniFairLevel = (if (previewWithoutBeauty) ManufactureRequestBean.FairLevel() else fairLevel).toJniBean()
                                    val imageKey = Base64.decode(manufacture!!.beauty_intermediate_result, Base64.DEFAULT)
                                    imageKey?.let {
                                        Beauty.beauty(jniFairLevel, it, bgBitmap)
                                                ?: bgBitmap.apply {
                                                    ToastUtil.showError("美颜失败，请稍后重试！")
                                                }
                                    }
                                            ?: bgBitmap.apply {
                                                ToastUtil.showError("美颜失败，请稍后重试！")
                                            }
                                }

                                // Spec mode sizes the frame from the spec's px_size and mm_size.
                                // Custom mode converts each custom_size and mm_size entry through
                                // toInt and back to a string.
                                val isSpecTrue = customParams == null
                                if (isSpecTrue) {
                                    iv_photo.setSize(
                                            specInfo!!.photo_params!!.px_size,
                                            specInfo!!.photo_params!!.mm_size
                                    )
                                } else {
                                    val px = ArrayList<String>()
                                    customParams!!.custom_size!!.forEach {
                                        px.add(it.toInt().toString())
                                    }
                                    val mm = ArrayList<String>()
                                    customParams!!.mm_size!!.forEach {
                                        mm.add(it.toInt().toString())
                                    }
                                    iv_photo.setSize(px, mm)
                                }
                                dismissDialog()
                                iv_photo.visibility = View.VISIBLE
                                iv_photo_no_spec.visibility = View.GONE
                                iv_photo.setBitmap(showBitmap)
                            }
                        }catch (e: Exception){
                            Toasty.error(applicationContext,"显示照片时遇到了一些问题，请重试").show()
                            BuglyLog.e("ManufactureActivity", "onResourceReady", e)
                        }
                    }
                })

    }

    /**
     * Back never finishes directly; it goes through the quit dialog.
     */
    override fun onBackPressed() {
        quitDialog.open()
    }

    /**
     * Snapshot of the selections at the latest showImage load, used by goPreviewPage and restored
     * by manufactureFail.
     */
    private var manufactureCompleteSpecId: Int = 0
    private var manufactureCompleteBackNumber: Int = -2
    private var manufactureCompleteFairLevel: ManufactureRequestBean.FairLevel = ManufactureRequestBean.FairLevel()
    private var manufactureCompleteClothe: ArrayList<String> = arrayListOf("-1")

    /**
     * fairLevel is copied and clothe's contents are duplicated, so later edits to the live
     * selections do not change the snapshot.
     */
    private fun manufactureComplete() {
        manufactureCompleteSpecId = selectSpecId
        manufactureCompleteBackNumber = selectedBackNumber
        manufactureCompleteFairLevel = fairLevel.copy()
        manufactureCompleteClothe.clear()
        manufactureCompleteClothe.addAll(clothe)
    }

    /**
     * Restores the last snapshot and pushes beauty and clothes back into their fragments so the
     * controls match. A fragment that is still null is skipped.
     */
    override fun manufactureFail() {
        selectSpecId = manufactureCompleteSpecId
        selectedBackNumber = manufactureCompleteBackNumber
        fairLevel = manufactureCompleteFairLevel.copy()
        clothe.clear()
        clothe.addAll(manufactureCompleteClothe)

        manufactureBeautyFragment?.refresh(fairLevel)
        manufactureClothesFragment?.refresh(clothe.first())

    }

    /**
     * Handles a loaded spec: the background selection and colour list are reset, the background
     * fragment is refreshed or first created, and a manufacture task for the new spec starts.
     */
    override fun saveSpecInfo(searchSpecIdBean: SearchSpecIdBean) {
        specInfo = searchSpecIdBean.result
        selectedBackNumber = -2
        specColorBean.clear()

        specColorBean.addAll(specInfo!!.photo_params!!.background_color as ArrayList<SpecColorBean>)
        if (manufactureBackgroundColorFragment != null) {
            val specsList = Gson().toJson(specInfo!!.photo_params!!.background_color).toString()
            manufactureBackgroundColorFragment!!.refresh(specsList)
        } else if (specsGroupInfo != null && manufacture_bar.selectedTabPosition == 0) switchFragment(0) // the groups came first
        // With local beauty, no FairLevel is sent, because beauty is applied on the device in
        // showImage.
        val level = if (AppConfig.isServerBeauty()) fairLevel else null
        model.manufactureTask(
                selectSpecId,
                originalKey!!,
                null,
                clothe,
                false,
                level,
                customParams
                )
    }

    /**
     * Opening tab 0 creates the background fragment only once specInfo exists; otherwise
     * saveSpecInfo creates it later.
     */
    override fun saveSpecsGroupInfo(specsGroupBean: SpecsGroupBean) {
        specsGroupInfo = specsGroupBean
        switchFragment(0)
    }

    /**
     * Any dress-up message from the server is shown as a warning before the new render is
     * displayed.
     */
    override fun saveManufactureInfo(manufactureBean: ManufactureBean) {
        manufactureBean.dress_up_message?.run { ToastUtil.showWarning(this) }
        manufacture = manufactureBean
        manufactureKey = manufacture!!.result!![0].key
        showImage()
    }

    /**
     * If the clothes tab was requested while the list was loading, it is opened now.
     */
    override fun saveClothesListInfo(clothesBean: ClothesBean) {
        this.clothesBean = clothesBean
        if (loadingClothes) {
            switchFragment(2)
            loadingClothes = false
        }
    }

    override fun showDialog() {
        showBaseProgressBar()
    }

    override fun dismissDialog() {
        dismissBaseProgressBar()
    }

    /**
     * Called by the spec fragment: a new spec disables saving until a background is chosen, and
     * its details are fetched.
     */
    override fun selectSpecId(selectSpecId: Int) {
        showDialog()
        animationsSpec = true
        showAnimator()
        this.selectSpecId = selectSpecId
        changeSaveStatus(false)
        manufacturePresenter.getSpecDetail(selectSpecId)
    }

    /**
     * Recolouring happens locally in showImage, so no server task is started; saving becomes
     * available.
     */
    override fun selectBackgroundColor(selectedBackNumber: Int) {
        animationsBackground = true
        showAnimator()
        changeSaveStatus(true)
        this.selectedBackNumber = selectedBackNumber
        showImage()
    }

    private var fairLevel: ManufactureRequestBean.FairLevel = ManufactureRequestBean.FairLevel()
    /**
     * Under server beauty a new task is requested, with the progress bar shown unless the status
     * is 0. Under local beauty the preview is just redrawn.
     */
    override fun adjustedBeautyValue(fairLevel: ManufactureRequestBean.FairLevel, fairLevelStatus: Int) {
        animationsBeauty = true
        showAnimator()
        this.fairLevel = fairLevel
        if (AppConfig.isServerBeauty()) {
            if (fairLevelStatus != 0) showDialog()
            val level = if (AppConfig.isServerBeauty()) fairLevel else null
            model.manufactureTask(selectSpecId, originalKey!!, null, clothe, false, level, customParams)
        } else {
            showImage()
        }
        ToastUtil.showInfo("fairLevelStatus:$fairLevelStatus")
    }

    /**
     * The list is replaced by a new instance on each clothes choice, which is why
     * manufactureComplete copies its contents.
     */
    private var clothe: ArrayList<String> = arrayListOf("-1")
    /**
     * Status 0 resets clothes to "-1" without the progress bar, status 1 applies the chosen key
     * with it, and other statuses are ignored. Each accepted choice starts a new manufacture task.
     */
    override fun selectClotheKey(selectClothesKey: String, selectClotheStatus: Int) {
        ToastUtil.showInfo("selectClotheKey:$selectClothesKey")
        val level = if (AppConfig.isServerBeauty()) fairLevel else null
        when (selectClotheStatus) {
            0 -> {
                clothe.clear()
                clothe = arrayListOf("-1")
                model.manufactureTask(selectSpecId, originalKey!!, null, clothe, false, level, customParams)
            }
            1 -> {
                showDialog()
                clothe.clear()
                clothe = arrayListOf(selectClothesKey)
                model.manufactureTask(
                        selectSpecId,
                        originalKey!!,
                        null,
                        clothe,
                        false,
                        level,
                        customParams
                )
            }
        }
    }

    /**
     * Hides every created fragment, then shows or creates the one for the position in the same
     * transaction. Outside custom mode, fragments are created only once a spec is chosen and
     * specInfo is loaded.
     */
    private fun switchFragment(position: Int) {

        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        hideFragments(fragmentTransaction)
        ToastUtil.showInfo("Fragment事务管理器$position")

        when (position) {
            0 -> {
                contrast_original.visibility = View.GONE
                if (manufactureBackgroundColorFragment == null) {
                    if (!(selectSpecId == 0 || specInfo == null)) {
                        animationsBackground = true
                        val specsList = Gson().toJson(specInfo!!.photo_params!!.background_color).toString()
                        manufactureBackgroundColorFragment = ManufactureBackgroundColorFragment.instance(specsList)
                        fragmentTransaction.add(R.id.fragment_manufacture, manufactureBackgroundColorFragment!!, "0")
                        // Entering the background tab with nothing chosen picks colour 0, which
                        // enables saving and redraws.
                        if(selectedBackNumber==-2){
                            val clickBackNumber = 0
                            selectBackgroundColor(clickBackNumber)
                        }
                    }
                } else {
                    showAnimator()
                    fragmentTransaction.show(manufactureBackgroundColorFragment!!)
                    if(selectedBackNumber==-2){
                        val clickBackNumber = 0
                        selectBackgroundColor(clickBackNumber)
                    }
                }

            }
            1 -> {
                // The comparison button only makes sense when beauty is applied locally.
                if (AppConfig.isServerBeauty()) contrast_original.visibility = View.GONE else contrast_original.visibility = View.VISIBLE
                if (customParams == null) {
                    if (manufactureBeautyFragment == null) {
                        if (!(selectSpecId == 0 || specInfo == null)) {
                            animationsBeauty = true
                            manufactureBeautyFragment = ManufactureBeautyFragment.instance()
                            fragmentTransaction.add(R.id.fragment_manufacture, manufactureBeautyFragment!!, "1")
                        }
                    } else {
                        if (!(selectSpecId == 0 || specInfo == null))
                            fragmentTransaction.show(manufactureBeautyFragment!!)
                    }
                } else {
                    if (manufactureBeautyFragment == null) {
                        manufactureBeautyFragment = ManufactureBeautyFragment.instance()
                        fragmentTransaction.add(R.id.fragment_manufacture, manufactureBeautyFragment!!, "1")
                    } else {
                        fragmentTransaction.show(manufactureBeautyFragment!!)
                    }
                }
            }
            2 -> {
                contrast_original.visibility = View.GONE
                if (customParams == null) {
                    if (manufactureClothesFragment == null) {
                        // If clothes are missing, the list is requested and loadingClothes makes
                        // saveClothesListInfo reopen this tab. A missing spec alone leaves the tab
                        // empty.
                        if (!(selectSpecId == 0 || specInfo == null || clothesBean == null)) {
                            manufactureClothesFragment = ManufactureClothesFragment.instance(clothesBean!!)
                            // The first-clothes flag is cleared on the first creation of the
                            // clothes fragment.
                            if (AppConfig.isFirstClothes()) {
                                AppConfig.setFirstClothes(false)
                            }
                            animationsClothes = true
                            showAnimator()
                            fragmentTransaction.add(R.id.fragment_manufacture, manufactureClothesFragment!!, "2")
                        } else {
                            if (clothesBean == null) {
                                loadingClothes = true
                                manufacturePresenter.getClothesList()
                            }
                        }
                    } else {
                        if (!(selectSpecId == 0 || specInfo == null)) {
                            fragmentTransaction.show(manufactureClothesFragment!!)
                            // Refresh is only safe once the fragment is attached; it syncs the
                            // fragment to the first selected key.
                            if (manufactureClothesFragment!!.isAdded) {
                                manufactureClothesFragment!!.refresh(clothe.first())
                            }
                        }
                    }
                } else {
                    // Custom mode skips the spec checks because no spec is selected there.
                    if (manufactureClothesFragment == null) {
                        if (clothesBean != null) {
                            manufactureClothesFragment = ManufactureClothesFragment.instance(clothesBean!!)
                            if (AppConfig.isFirstClothes()) {
                                AppConfig.setFirstClothes(false)
                            }
                            animationsClothes = true
                            showAnimator()
                            fragmentTransaction.add(R.id.fragment_manufacture, manufactureClothesFragment!!, "2")
                        } else {
                            loadingClothes = true
                            manufacturePresenter.getClothesList()
                        }
                    } else {
                        fragmentTransaction.show(manufactureClothesFragment!!)
                        if (manufactureClothesFragment!!.isAdded) {
                            manufactureClothesFragment!!.refresh(clothe.first())
                        }
                    }
                }
            }
        }
        // A single commit applies the hides and the show or add together.
        fragmentTransaction.commit()
    }
    /**
     * Moves the indicator and selects tab 1. The explicit icon and fragment switch also cover the
     * case where the tab was already selected and only the empty onTabReselected fires.
     */
    private fun backBeautyTab(){
        manufacture_bar.setScrollPosition(0,1f,true)
        manufacture_bar.getTabAt(1)!!.select()
        switchIconSelected(1)
        switchFragment(1)
    }
    /**
     * Same as backBeautyTab for the clothes tab; it is used after returning from the preview
     * screen.
     */
    private fun backClotheTab(){
        manufacture_bar.setScrollPosition(1,1f,true)
        manufacture_bar.getTabAt(2)!!.select()
        switchFragment(2)
        switchIconSelected(2)
    }

    /**
     * Hides only fragments that already exist.
     */
    private fun hideFragments(fragmentTransaction: FragmentTransaction) {
        if (manufactureBackgroundColorFragment != null) fragmentTransaction.hide(manufactureBackgroundColorFragment!!)
        if (manufactureBeautyFragment != null) fragmentTransaction.hide(manufactureBeautyFragment!!)
        if (manufactureClothesFragment != null) fragmentTransaction.hide(manufactureClothesFragment!!)
    }

    /**
     * Exactly one tab shows its selected icon; positions outside 0 to 2 leave the icons unchanged.
     */
    private fun switchIconSelected(position: Int) {
        when (position) {
            0 -> {
                manufacture_bar.getTabAt(0)!!.icon = ContextCompat.getDrawable(this, R.drawable.edit_background_selected)
                manufacture_bar.getTabAt(1)!!.icon = ContextCompat.getDrawable(this, R.drawable.edit_beauty)
                manufacture_bar.getTabAt(2)!!.icon = ContextCompat.getDrawable(this, R.drawable.edit_clothes)
            }
            1 -> {
                manufacture_bar.getTabAt(0)!!.icon = ContextCompat.getDrawable(this, R.drawable.edit_background)
                manufacture_bar.getTabAt(1)!!.icon = ContextCompat.getDrawable(this, R.drawable.edit_beauty_selected)
                manufacture_bar.getTabAt(2)!!.icon = ContextCompat.getDrawable(this, R.drawable.edit_clothes)
            }
            2 -> {
                manufacture_bar.getTabAt(0)!!.icon = ContextCompat.getDrawable(this, R.drawable.edit_background)
                manufacture_bar.getTabAt(1)!!.icon = ContextCompat.getDrawable(this, R.drawable.edit_beauty)
                manufacture_bar.getTabAt(2)!!.icon = ContextCompat.getDrawable(this, R.drawable.edit_clothes_selected)
            }
        }
    }

    /**
     * The status is the first flag in spec, background, beauty, clothes order that is still false.
     * For example, the custom path (spec, background and beauty true, clothes false) gives 2 and
     * shows spin_kit_4, and 1 shows spin_kit_3.
     */
    private fun showAnimator() {
        val loadingStatus: Int = when {
            animationsSpec == false -> -1
            animationsSpec == true && animationsBackground == false -> 0
            animationsBackground == true && animationsBeauty == false -> 1
            animationsBeauty == true && animationsClothes == false -> 2
            else -> 3
        }
        when (loadingStatus) {
            0 -> {
                spin_kit_1.visibility = View.GONE
                spin_kit_2.visibility = View.GONE
                spin_kit_3.visibility = View.GONE
                spin_kit_4.visibility = View.GONE
            }
            1 -> {
                spin_kit_1.visibility = View.GONE
                spin_kit_2.visibility = View.GONE
                spin_kit_3.visibility = View.VISIBLE
                spin_kit_4.visibility = View.GONE
            }
            2 -> {
                spin_kit_1.visibility = View.GONE
                spin_kit_2.visibility = View.GONE
                spin_kit_3.visibility = View.GONE
                spin_kit_4.visibility = View.VISIBLE
            }
            3 -> {
                spin_kit_1.visibility = View.GONE
                spin_kit_2.visibility = View.GONE
                spin_kit_3.visibility = View.GONE
                spin_kit_4.visibility = View.GONE
            }
            -1 -> {
                spin_kit_1.visibility = View.GONE
                spin_kit_2.visibility = View.GONE
                spin_kit_3.visibility = View.GONE
                spin_kit_4.visibility = View.GONE
            }
        }
    }

    /**
     * The loaded spec goes back to the caller as RESULT_OK; without one, the result is left unset.
     */
    override fun finish() {
        if (specInfo != null) {
            val intent = Intent()
            intent.putExtra("specInfo", specInfo)
            setResult(Activity.RESULT_OK, intent)
        }
        super.finish()
    }

    private var isMultipleBackground: Boolean = false
    private var isInsuranceService: Boolean = false

    /**
     * Only a RESULT_OK from request 965 with data is handled; the flags are stored for the next
     * save, and may send the user back to the clothes tab.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                965 -> {
                    if (data != null) {
                        backClotheTab = data.getBooleanExtra("backClotheTab", false)
                        isMultipleBackground = data.getBooleanExtra("isMultipleBackground", false)
                        isInsuranceService = data.getBooleanExtra("isInsuranceService", false)
                        if (backClotheTab) {
                                backClotheTab()
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * Drops pending presenter requests so their callbacks don't reach a destroyed activity.
     */
    override fun onDestroy() {
        manufacturePresenter.unSubscribe()
        super.onDestroy()
    }

}
