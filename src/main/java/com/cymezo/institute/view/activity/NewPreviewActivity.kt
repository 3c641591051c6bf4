/*
 * Shows the processed photo for a chosen spec and lets the user add formal clothes, extra
 * background colors or an insurance service before paying for the electronic photo or opening a
 * print page. initUI calls initData, which reads the intent extras, seeds PreviewPhotoViewModel
 * and styles the buttons through changeUIStatus, and dataPrecessing then loads the first preview.
 * Three flags (isChooseClothes, isMultipleBackground and isInsuranceService) drive the price in
 * changePayElePrice. isChooseClothes also decides whether the clothed or plain manufacture result
 * is fetched. previewBackColorNumber indexes specColors for both the preview and the print
 * request. initEvent dereferences colorAdapterPreview with !!, so it needs initUI to have created
 * the adapter first.
 */
package com.cymezo.institute.view.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.cymezo.group.network.bean.CustomParamsSpec
import com.cymezo.institute.R
import com.cymezo.institute.config.AppConfig
import com.cymezo.institute.model.bean.apiV2.ManufactureBean
import com.cymezo.institute.model.bean.apiV2.ManufactureDoneBean
import com.cymezo.institute.model.bean.apiV2.ManufactureRequestBean
import com.cymezo.institute.model.bean.apiV2.PlatformBean
import com.cymezo.institute.model.bean.apiV2.PrintUrlBean
import com.cymezo.institute.model.bean.apiV2.SpecColorBean
import com.cymezo.institute.model.bean.apiV2.SpecInfoBean
import com.cymezo.institute.util.AppMarketHelper
import com.cymezo.institute.util.BackgroundColorHelper
import com.cymezo.institute.util.PrintLayoutHelper
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.util.launchCoroutine
import com.cymezo.institute.util.loadBitmap
import com.cymezo.institute.util.onClickListener
import com.cymezo.institute.util.viewModels
import com.cymezo.institute.view.adapter.AdapterPreviewRoundedRectangle
import com.cymezo.institute.view.adapter.baseAdapter.OnItemClickListener
import com.cymezo.institute.view.base.BaseActivity
import com.cymezo.institute.view.customView.ProductImageView
import com.cymezo.institute.view.dialog.InsuranceServiceDialog
import com.cymezo.institute.view.dialog.open
import com.cymezo.institute.view.model.PollingManufactureViewModel
import com.cymezo.institute.view.model.PreviewPhotoViewModel
import com.tencent.bugly.crashreport.BuglyLog
import com.umeng.analytics.MobclickAgent
import kotlinx.coroutines.launch

/**
 * Builds its screen from BaseActivity's hooks: getView supplies the layout, initUI prepares data
 * and views, and initEvent wires the click and tab listeners.
 */
class NewPreviewActivity : BaseActivity() {

    /**
     * Created in initUI over the same specColors list that changeUIStatus fills, so the list must
     * be filled before the adapter is built.
     */
    private var colorAdapterPreview: AdapterPreviewRoundedRectangle? = null // 预览颜色切换

    /**
     * Passed on to the view model as originKey.
     */
    private var originalKey: String? = null // 原图秘钥
    private var specInfo: SpecInfoBean? = null // 规格详情
    private var specId: Int? = null // 规格Id
    /**
     * Starts at -2 and is replaced in initData by the "backNumber" extra (default 0). The
     * custom-spec branch of changeUIStatus sets it to 0.
     */
    private var backNumber = -2 // 背景色号
    /**
     * "-1" means the photo came without clothes. It picks which view-model slot gets the incoming
     * manufacture result and sets the starting isChooseClothes.
     */
    private var clothesId: String = "-1" // 衣服id
    private var fairLevel: ManufactureRequestBean.FairLevel? = null // 培训需要的数据
    private var customParams: CustomParamsSpec? = null // 自定义规格
    private var shareCode: String? = null // 自定义规格的分享码
    private var couponCode: String? = null

    private var isChooseClothes: Boolean = false // 是否选中了正装
    private var isPrint: Boolean = false // 是否可以进行规格的打印
    private var isMultipleBackground: Boolean = false // 是否计算多背景的钱
    private var isInsuranceService: Boolean = false // 是否选择保险服务
    /**
     * Held in hundredths of the displayed amount: 300 is shown as ¥3.00. changePayElePrice
     * overwrites it from the price config before it is shown or sent to payment.
     */
    private var payPrice: Int = 300 // 计算支付的钱

    /**
     * Starts at -1 and is paired with lastTimeIsChooseClothes so preview(bean, color) can skip a
     * reload when neither value changed.
     */
    private var lastBackColorNumber = -1 //底色号
    /**
     * Index into specColors, not a color code: preview reads specColors[previewBackColorNumber].
     * It is also sent to the print requests and the print page.
     */
    private var previewBackColorNumber = 0 //预览的底色号
    private val specColors = mutableListOf<SpecColorBean>() // 当前规格的底色号
    /**
     * Null until the first preview. A non-null Boolean never equals null, so the first preview
     * always runs.
     */
    private var lastTimeIsChooseClothes: Boolean? = null // 是否切换了是否需要正装

    private val manufactureModel: PollingManufactureViewModel by viewModels()
    private val model: PreviewPhotoViewModel by viewModels()

    /**
     * Flips the clothes choice and restyles the buttons. Each toggle changes isChooseClothes, so
     * the preview call below never hits the duplicate check and always fetches the other
     * manufacture result.
     */
    private fun changeClotheButton() {

        isChooseClothes = !isChooseClothes
        if (isChooseClothes) {//选择编辑
            findViewById<LinearLayout>(R.id.ll_clothe).background =
                ContextCompat.getDrawable(this, R.drawable.preview_button_selected)
            findViewById<TextView>(R.id.tv_clothe_rmb).setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
            findViewById<TextView>(R.id.tv_clothe_price).setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
            findViewById<TextView>(R.id.tv_clothe_tip).setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        } else if (!isChooseClothes) {
            findViewById<LinearLayout>(R.id.ll_clothe).background =
                ContextCompat.getDrawable(this, R.drawable.preview_button_unselected)
            findViewById<TextView>(R.id.tv_clothe_rmb).setTextColor(ContextCompat.getColor(this, R.color.textBlack))
            findViewById<TextView>(R.id.tv_clothe_price).setTextColor(ContextCompat.getColor(this, R.color.textBlack))
            findViewById<TextView>(R.id.tv_clothe_tip).setTextColor(ContextCompat.getColor(this, R.color.textBlack))
        }
        // Restyles the matching clothes button on the print tab so both tabs show the same choice.
        if (isChooseClothes) {//选择编辑
            findViewById<LinearLayout>(R.id.ll_print_clothe).background =
                ContextCompat.getDrawable(this, R.drawable.preview_button_selected)
            findViewById<TextView>(R.id.tv_print_clothe_rmb).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorAccent
                )
            )
            findViewById<TextView>(R.id.tv_print_clothe_price).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorAccent
                )
            )
            findViewById<TextView>(R.id.tv_print_clothe_tip).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorAccent
                )
            )
        } else if (!isChooseClothes) {
            findViewById<LinearLayout>(R.id.ll_print_clothe).background =
                ContextCompat.getDrawable(this, R.drawable.preview_button_unselected)
            findViewById<TextView>(R.id.tv_print_clothe_rmb).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.textBlack
                )
            )
            findViewById<TextView>(R.id.tv_print_clothe_price).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.textBlack
                )
            )
            findViewById<TextView>(R.id.tv_print_clothe_tip).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.textBlack
                )
            )
        }

        changePayElePrice() // 改变那个按钮费用的显示
        // Reloads with the current color index because the image source changed from plain to
        // clothed or back.
        preview(previewBackColorNumber)
    }

    /**
     * Unlike the other toggles, this method does not flip the flag. Callers set isInsuranceService
     * first. It only restyles and reprices; the preview is not reloaded because insurance does not
     * change the image.
     */
    private fun changeInsuranceService() {
        if (isInsuranceService) {
            findViewById<ConstraintLayout>(R.id.ll_insurance_service).background =
                ContextCompat.getDrawable(this, R.drawable.preview_button_selected)
            findViewById<TextView>(R.id.tv_insurance_service_rmb).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorAccent
                )
            )
            findViewById<TextView>(R.id.tv_insurance_service_price).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorAccent
                )
            )
            findViewById<TextView>(R.id.tv_insurance_service_tip).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorAccent
                )
            )
        } else {
            findViewById<ConstraintLayout>(R.id.ll_insurance_service).background =
                ContextCompat.getDrawable(this, R.drawable.preview_button_unselected)
            findViewById<TextView>(R.id.tv_insurance_service_rmb).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.textBlack
                )
            )
            findViewById<TextView>(R.id.tv_insurance_service_price).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.textBlack
                )
            )
            findViewById<TextView>(R.id.tv_insurance_service_tip).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.textBlack
                )
            )
        }
        changePayElePrice() // 更改
    }

    /**
     * Flips the multi-background choice. When it turns on, the color list appears. When it turns
     * off, the list is hidden and the preview returns to the incoming backNumber, since the other
     * colors are only on offer with this option.
     */
    private fun changeMultiBackgroundButton() {

        isMultipleBackground = !isMultipleBackground
        if (isMultipleBackground) { // 选中状态
            findViewById<LinearLayout>(R.id.ll_multi_background).background =
                ContextCompat.getDrawable(this, R.drawable.preview_button_selected)
            findViewById<TextView>(R.id.tv_multi_background_rmb).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorAccent
                )
            )
            findViewById<TextView>(R.id.tv_multi_background_price).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorAccent
                )
            )
            findViewById<TextView>(R.id.tv_multi_background_tip).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorAccent
                )
            )
            findViewById<RecyclerView>(R.id.rv_spec_color).visibility = View.VISIBLE // 底色切换
        } else if (!isMultipleBackground) { // 改变 选中状态
            findViewById<LinearLayout>(R.id.ll_multi_background).background =
                ContextCompat.getDrawable(this, R.drawable.preview_button_unselected)
            findViewById<TextView>(R.id.tv_multi_background_rmb).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.textBlack
                )
            )
            findViewById<TextView>(R.id.tv_multi_background_price).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.textBlack
                )
            )
            findViewById<TextView>(R.id.tv_multi_background_tip).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.textBlack
                )
            )
            findViewById<RecyclerView>(R.id.rv_spec_color).visibility = View.GONE // 底色切换
            previewBackColorNumber = backNumber
        }
        changePayElePrice() // 改变那个按钮费用的显示
        preview(previewBackColorNumber)
    }

    /**
     * Picks one of eight prices from the three flags. Clothes plus multi-background uses its own
     * config value, multiClothesPrice, rather than the sum of the two. Insurance is always added
     * on top. For example, clothes on, multi off and insurance on gives clothesPrice() +
     * insurancePrice().
     */
    private fun changePayElePrice() {

        payPrice = if (isMultipleBackground && isChooseClothes && !isInsuranceService) { // 多背景色+需要正装 状态
            AppConfig.priceConfig.multiClothesPrice()
        } else if (isChooseClothes && !isMultipleBackground && !isInsuranceService) { // 需要正装 状态
            AppConfig.priceConfig.clothesPrice()
        } else if (!isChooseClothes && isMultipleBackground && !isInsuranceService) { // 多背景色 状态
            AppConfig.priceConfig.multiPrice()
        } else if (isMultipleBackground && isChooseClothes && isInsuranceService) { // 多背景色+需要正装 状态
            AppConfig.priceConfig.multiClothesPrice() + AppConfig.priceConfig.insurancePrice()
        } else if (isChooseClothes && !isMultipleBackground && isInsuranceService) { // 需要正装 状态
            AppConfig.priceConfig.clothesPrice() + AppConfig.priceConfig.insurancePrice()
        } else if (!isChooseClothes && isMultipleBackground && isInsuranceService) { // 多背景色 状态
            AppConfig.priceConfig.multiPrice() + AppConfig.priceConfig.insurancePrice()
        } else if (!isChooseClothes && !isMultipleBackground && isInsuranceService) { // 保险服务 状态
            AppConfig.priceConfig.basePrice() + AppConfig.priceConfig.insurancePrice()
        } else {
            AppConfig.priceConfig.basePrice()
        }

        // Splits the hundredths value into whole and fractional parts, so 1250 gives 12 and 50 and
        // the label "¥12.50 保存电子照". %02d keeps 5 as "05".
        val rmb = payPrice / 100
        val point = payPrice % 100
        findViewById<Button>(R.id.bt_pay_ele).text = String.format("¥%d.%02d 保存电子照", rmb, point)
    }

    /**
     * Applies the current flags to every option button without toggling them, then reprices. It
     * also loads the spec data (print permission and background colors) from either specInfo or
     * customParams. initData calls it once at startup.
     */
    private fun changeUIStatus() {
        if (isChooseClothes) {//选择编辑
            findViewById<LinearLayout>(R.id.ll_clothe).background =
                ContextCompat.getDrawable(this, R.drawable.preview_button_selected)
            findViewById<TextView>(R.id.tv_clothe_rmb).setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
            findViewById<TextView>(R.id.tv_clothe_price).setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
            findViewById<TextView>(R.id.tv_clothe_tip).setTextColor(ContextCompat.getColor(this, R.color.colorAccent))

            findViewById<LinearLayout>(R.id.ll_print_clothe).background =
                ContextCompat.getDrawable(this, R.drawable.preview_button_selected)
            findViewById<TextView>(R.id.tv_print_clothe_rmb).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorAccent
                )
            )
            findViewById<TextView>(R.id.tv_print_clothe_price).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorAccent
                )
            )
            findViewById<TextView>(R.id.tv_print_clothe_tip).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorAccent
                )
            )
        } else if (!isChooseClothes) {
            findViewById<LinearLayout>(R.id.ll_clothe).background =
                ContextCompat.getDrawable(this, R.drawable.preview_button_unselected)
            findViewById<TextView>(R.id.tv_clothe_rmb).setTextColor(ContextCompat.getColor(this, R.color.textBlack))
            findViewById<TextView>(R.id.tv_clothe_price).setTextColor(ContextCompat.getColor(this, R.color.textBlack))
            findViewById<TextView>(R.id.tv_clothe_tip).setTextColor(ContextCompat.getColor(this, R.color.textBlack))

            findViewById<LinearLayout>(R.id.ll_print_clothe).background =
                ContextCompat.getDrawable(this, R.drawable.preview_button_unselected)
            findViewById<TextView>(R.id.tv_print_clothe_rmb).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.textBlack
                )
            )
            findViewById<TextView>(R.id.tv_print_clothe_price).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.textBlack
                )
            )
            findViewById<TextView>(R.id.tv_print_clothe_tip).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.textBlack
                )
            )
        }
        if (isMultipleBackground) { // 选中状态
            findViewById<LinearLayout>(R.id.ll_multi_background).background =
                ContextCompat.getDrawable(this, R.drawable.preview_button_selected)
            findViewById<TextView>(R.id.tv_multi_background_rmb).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorAccent
                )
            )
            findViewById<TextView>(R.id.tv_multi_background_price).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorAccent
                )
            )
            findViewById<TextView>(R.id.tv_multi_background_tip).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorAccent
                )
            )
            findViewById<RecyclerView>(R.id.rv_spec_color).visibility = View.VISIBLE // 底色切换
            // When the screen opens with multiple backgrounds already chosen, the preview starts
            // at the incoming background number.
            previewBackColorNumber = backNumber
        } else if (!isMultipleBackground) { // 改变 选中状态
            findViewById<LinearLayout>(R.id.ll_multi_background).background =
                ContextCompat.getDrawable(this, R.drawable.preview_button_unselected)
            findViewById<TextView>(R.id.tv_multi_background_rmb).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.textBlack
                )
            )
            findViewById<TextView>(R.id.tv_multi_background_price).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.textBlack
                )
            )
            findViewById<TextView>(R.id.tv_multi_background_tip).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.textBlack
                )
            )
            findViewById<RecyclerView>(R.id.rv_spec_color).visibility = View.GONE // 底色切换
        }

        if (isInsuranceService) {
            findViewById<ConstraintLayout>(R.id.ll_insurance_service).background =
                ContextCompat.getDrawable(this, R.drawable.preview_button_selected)
            findViewById<TextView>(R.id.tv_insurance_service_rmb).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorAccent
                )
            )
            findViewById<TextView>(R.id.tv_insurance_service_price).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorAccent
                )
            )
            findViewById<TextView>(R.id.tv_insurance_service_tip).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorAccent
                )
            )
        } else {
            findViewById<ConstraintLayout>(R.id.ll_insurance_service).background =
                ContextCompat.getDrawable(this, R.drawable.preview_button_unselected)
            findViewById<TextView>(R.id.tv_insurance_service_rmb).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.textBlack
                )
            )
            findViewById<TextView>(R.id.tv_insurance_service_price).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.textBlack
                )
            )
            findViewById<TextView>(R.id.tv_insurance_service_tip).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.textBlack
                )
            )
        }
        changePayElePrice() // 更改
        // A standard spec needs photo_params and its background_color list; the !! operators throw
        // if either is null.
        specInfo?.let {
            isPrint = specInfo!!.photo_params!!.is_print

            specColors.clear()
            specColors.addAll(specInfo!!.photo_params!!.background_color!!)
        } ?: run {
            // A custom spec is never printable. Its specId is set to -4 and it starts on color
            // index 0; its share and coupon codes are forwarded later to payment.
            customParams?.let {
                shareCode = intent.getStringExtra("shareCode")
                couponCode = intent.getStringExtra("couponCode")
                isPrint = false
                // This runs after showInsuranceService has already checked specId, so the
                // insurance row's visibility was decided with the intent's specId, not -4.
                specId = -4
                backNumber = 0
                previewBackColorNumber = backNumber
                specColors.clear()
                specColors.addAll(customParams!!.background_color!!)

            } ?: kotlin.run {
                finish()
                ToastUtil.show("数据加载异常！！")
            }
        }
    }

    /**
     * Registers the error observer before the first preview so a failed fetch hides the progress
     * bar and shows the message. The first preview always runs because lastTimeIsChooseClothes is
     * still null.
     */
    private fun dataPrecessing() {
        model.error.observe(this, Observer {
            dismissBaseProgressBar()
            ToastUtil.show(it)
        })
        preview(backNumber)

    }

    /**
     * Fetches the finished manufacture result that matches the clothes choice, then hands it to
     * goPay(bean), which hides the progress bar.
     */
    private fun goPay() {
        lifecycleScope.launch {
            showBaseProgressBar()
            goPay(if (isChooseClothes) model.getManufactureDoneClothes(manufactureModel)
            else model.getManufactureDoneNoClothes(manufactureModel))
        }
    }

    /**
     * Opens the print web page with the order's serial number and the color index now on screen.
     * The UserAgent extra gets a "/formal" suffix when clothes are chosen.
     */
    private fun goPrintH5(url: String, serialNumber: String) {
        dismissBaseProgressBar()
        val intent = Intent(this, ComposingWebPageActivity::class.java)
        intent.putExtra("url", url) // 网站路由
        intent.putExtra("serial_number", serialNumber) // 排版照的订单号
        intent.putExtra("back_number", previewBackColorNumber)
        intent.putExtra("is_fair", true) // 是否公平
        if (isChooseClothes) {
            intent.putExtra("UserAgent", " app/leqiApp/formal")
        } else {
            intent.putExtra("UserAgent", " app/leqiApp")
        }
        startActivity(intent)
    }

    /**
     * Builds the print page URL from the fetched results. With clothes chosen, a "data" parameter
     * holds JSON with the plain and clothed image URLs and serial numbers. The image, spec name
     * and sheet count always come from the plain result. A null hit by any !! lands in the catch,
     * which hides the progress bar and logs, so the page is not opened.
     */
    private fun h5Data(
        bean: ManufactureDoneBean?,
        clothesBean: ManufactureDoneBean?,
        platformBeanNoClothes: PlatformBean?,
        platformBeanClothes: PlatformBean?,
    ) {
        try {
            val uri = Uri.parse("https://print-h5.example/ipd/").buildUpon()
            if (isChooseClothes) {// 需要正装的网址
                val bigBean = PrintUrlBean()
                bigBean.origin = PrintUrlBean.ImageBean().apply {
                    imageUrl = platformBeanNoClothes!!.image_url
                    serialNumber = bean!!.result!!.serial_number
                }

                bigBean.formal = PrintUrlBean.ImageBean().apply {
                    imageUrl = platformBeanClothes!!.image_url
                    serialNumber = clothesBean!!.result!!.serial_number
                }

                val result = Gson().toJson(bigBean)
                uri.appendQueryParameter("data", result)
            }

            uri.appendQueryParameter("image_url", platformBeanNoClothes!!.image_url)
            uri.appendQueryParameter("spec_name", platformBeanNoClothes.spec_name)
            uri.appendQueryParameter("sheets_number", platformBeanNoClothes.unit_per_printing.toString())

            // The token parameter has the form "Bearer <userId>:<userToken>" from the price
            // config.
            uri.appendQueryParameter(
                "token",
                "Bearer ".plus(AppConfig.priceConfig.userId()).plus(":").plus(AppConfig.priceConfig.userToken())
            )
            // The payment methods offered depend on AppMarketHelper.isAppInstalled(this, 1): both,
            // or "alipay" alone.
            if (AppMarketHelper.isAppInstalled(this, 1)) {
                uri.appendQueryParameter("payment", "wechat,alipay")
            } else {
                uri.appendQueryParameter("payment", "alipay")
            }

            goPrintH5(uri.toString(), bean!!.result!!.serial_number!!)

        } catch (e: Exception) {
            dismissBaseProgressBar()
            BuglyLog.e(tag, "h5Data", e)
        }
    }

    /**
     * Reads the launch extras into fields and the view model. The "clothe" extra is required: the
     * !! throws if it is missing.
     */
    private fun initData() {
        originalKey = intent.getStringExtra("originalKey")
        specInfo = intent.getSerializableExtra("specInfo") as SpecInfoBean? // 规格信息
        specId = intent.getIntExtra("specId", 0) // 规格ID号

        backNumber = intent.getIntExtra("backNumber", 0)
        fairLevel = intent.getSerializableExtra("fairLevel") as ManufactureRequestBean.FairLevel? // 公平
        clothesId = intent.getStringExtra("clothe")!!
        customParams = intent.getSerializableExtra("customParams") as CustomParamsSpec? // 自定义规格
        isMultipleBackground = intent.getBooleanExtra("isMultipleBackground", false)

        isInsuranceService = intent.getBooleanExtra("isInsuranceService", false)

        // Stored in exactly one view-model slot, chosen by clothesId. The other slot stays as the
        // view model holds it, and the getters used by preview fill it when the user toggles
        // clothes.
        val manufactureBean = intent.getSerializableExtra("manufacture") as ManufactureBean? // 需要进行排版的原图结果

        previewBackColorNumber = backNumber

        if (clothesId == "-1") {
            model._manufactureNoClothes = manufactureBean
        } else {
            model._manufactureClothes = manufactureBean
        }
        model.backNumber = backNumber
        model.clothesId = clothesId
        model.customParams = customParams
        model.fairLevel = fairLevel
        model.originKey = this.originalKey
        model.specId = specId

        // Falls back to the custom spec's name, then to "null", so the log call always gets a
        // non-null string.
        val specName = specInfo?.photo_params?.spec_name ?: customParams?.spec_name
        BuglyLog.d("预览页面-规格", specName ?: "null")
        BuglyLog.d("预览页面-服装", clothesId)
        BuglyLog.d("预览页面-背景", backNumber.toString())
        // Derived after the logs, then showInsuranceService and changeUIStatus run. Their order
        // matters because changeUIStatus can overwrite specId for custom specs.
        isChooseClothes = (clothesId != "-1")
        showInsuranceService()
        changeUIStatus()
    }

    /**
     * Shows the progress bar, asks the view model (with the polling model) for the plain or
     * clothed manufacture result, and passes it to preview(bean, color). The bar is hidden after
     * that call returns.
     */
    private fun preview(backColorNumber: Int) {
        lifecycleScope.launch {
            showBaseProgressBar()
            preview(if (isChooseClothes) model.getManufactureClothes(manufactureModel) else model.getManufactureNoClothes(manufactureModel), backColorNumber)
            dismissBaseProgressBar()
        }
    }

    /**
     * The first tap on the insurance row opens the agreement dialog instead of toggling. This
     * becomes false once the dialog has been opened, whether or not the user accepted.
     */
    private var firstClickInsuranceService = true //第一次购买点击购买弹出框

    //显示保险服务
    private fun showInsuranceService() {

        if (AppConfig.priceConfig.specIds().contains(specId) && AppConfig.priceConfig.insurancePrice() > 0) {
            findViewById<ConstraintLayout>(R.id.ll_insurance_service).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_multi_background).visibility = View.GONE
            findViewById<ImageView>(R.id.buy_tip).visibility = View.GONE
            // The tip is built from two spans: black text, then the accent-colored agreement link
            // that opens the dialog.
            findViewById<TextView>(R.id.tv_insurance_service_tip).text = SpannableStringBuilder()
                .append(
                    "审核失败包退服务\n",
                    ForegroundColorSpan(ContextCompat.getColor(this, R.color.textBlack)),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                .append(
                    "(点击查看协议)",
                    ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorAccent)),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
            findViewById<TextView>(R.id.tv_insurance_service_tip).onClickListener {
                showInsuranceServiceDialog()
            }
        } else {
            findViewById<ConstraintLayout>(R.id.ll_insurance_service).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_multi_background).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.buy_tip).visibility = View.VISIBLE
        }
    }

    /**
     * Accepting the dialog always switches insurance on rather than toggling it.
     */
    private fun showInsuranceServiceDialog() {
        val dialog = InsuranceServiceDialog(this)
        dialog.setListener {
            isInsuranceService = true
            changeInsuranceService()
        }
        dialog.open()
        firstClickInsuranceService = false
    }

    /**
     * Clothes and multi-background are shown as surcharges over the base price, while print
     * clothes and insurance are shown whole. All are divided by 100.0, so 1500 minus 1000 gives
     * "5.0".
     */
    private fun showPrice() {
        findViewById<TextView>(R.id.tv_clothe_price).text =
            ((AppConfig.priceConfig.clothesPrice() - AppConfig.priceConfig.basePrice()) / 100.0).toString()
        findViewById<TextView>(R.id.tv_multi_background_price).text =
            ((AppConfig.priceConfig.multiPrice() - AppConfig.priceConfig.basePrice()) / 100.0).toString()
        findViewById<TextView>(R.id.tv_print_clothe_price).text =
            (AppConfig.priceConfig.printClothesPrice() / 100.0).toString()
        findViewById<TextView>(R.id.tv_insurance_service_price).text =
            (AppConfig.priceConfig.insurancePrice() / 100.0).toString()
        changePayElePrice()
    }

    /**
     * 切换tab
     */
    private fun switchTab(tabPosition: Int) {
        if (tabPosition == 1) {
            findViewById<ConstraintLayout>(R.id.ll_ele).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.ll_print).visibility = View.VISIBLE
            findViewById<ProductImageView>(R.id.iv_photo).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_photo_print).visibility = View.VISIBLE

        } else {
            findViewById<ConstraintLayout>(R.id.ll_ele).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.ll_print).visibility = View.GONE
            findViewById<ProductImageView>(R.id.iv_photo).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_photo_print).visibility = View.GONE
        }
    }

    override fun initEvent() {
        // 颜色切换
        colorAdapterPreview!!.setOnItemClickListener(object : OnItemClickListener<SpecColorBean> {

            // The clicked position becomes the color index into specColors.
            override fun onItemClick(view: View, position: Int, item: SpecColorBean) {
                previewBackColorNumber = position
                preview(previewBackColorNumber)
            }
        })
        findViewById<TabLayout>(R.id.tab_bar).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            // Print is blocked for custom specs and for specs whose photo_params says not
            // printable. Selecting tab 0 triggers this listener again for tab 0, which switches
            // the view back. The return stops tab 1 from being shown.
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (tab.position == 1) {
                    if (customParams != null) {
                        ToastUtil.showWarning("团体照不可冲印")
                        findViewById<TabLayout>(R.id.tab_bar).setScrollPosition(1, -1F, true)
                        findViewById<TabLayout>(R.id.tab_bar).getTabAt(0)!!.select()
                        return
                    } else if (specInfo?.photo_params != null && specInfo!!.photo_params!!.is_print == false) {
                        ToastUtil.showWarning("该规格不可冲印")
                        findViewById<TabLayout>(R.id.tab_bar).setScrollPosition(1, -1F, true)
                        findViewById<TabLayout>(R.id.tab_bar).getTabAt(0)!!.select()
                        return
                    }

                }

                switchTab(tab.position)
                preview(previewBackColorNumber)
            }

        })
        // When the photo came without clothes, there is no clothed result to toggle to. The screen
        // instead returns RESULT_OK with backClotheTab and the current multi/insurance flags so
        // the caller can restore them.
        findViewById<LinearLayout>(R.id.ll_clothe).onClickListener{ // 更换衣服的按钮
            MobclickAgent.onEvent(this, "B_preview_formal")
            if(clothesId != "-1") { // 衣服存在的就可以不存在,但是如果衣服原来就不存在,就走兜底的逻辑
                changeClotheButton()
            } else {
                val intent = Intent()
                intent.putExtra("backClotheTab", true)
                intent.putExtra("isMultipleBackground", isMultipleBackground)
                intent.putExtra("isInsuranceService", isInsuranceService)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        findViewById<LinearLayout>(R.id.ll_multi_background).onClickListener{ // 多背景色的按钮
            MobclickAgent.onEvent(this, "B_preview_multiccolor")
            // Multiple backgrounds need a standard spec with more than one color.
            if (customParams == null) {
                if (specColors.size > 1) {
                    changeMultiBackgroundButton()
                } else {
                    ToastUtil.showWarning("该规格仅有一种背景色")
                }
            } else {
                ToastUtil.showWarning("自定义规格不支持多背景")
            }
        }
        findViewById<ConstraintLayout>(R.id.ll_insurance_service).onClickListener { // 包保服务的按钮
            // Only the first tap opens the dialog; later taps flip the flag and restyle.
            if (firstClickInsuranceService) {
                showInsuranceServiceDialog()
            } else {
                isInsuranceService = !isInsuranceService
                changeInsuranceService()
            }
        }
        // Same as the clothes button above, except the result carries only backClotheTab, without
        // the option flags.
        findViewById<LinearLayout>(R.id.ll_print_clothe).onClickListener{
            MobclickAgent.onEvent(this, "B_preview_formal")
            if(clothesId != "-1") { // 衣服存在的就可以不存在，但是如果衣服原来就不存在,就走兜底的逻辑
                changeClotheButton()
            } else {
                val intent = Intent()
                intent.putExtra("backClotheTab", true)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        findViewById<Button>(R.id.bt_pay_ele).onClickListener { // 支付
            MobclickAgent.onEvent(this, "B_preview_pay")
            goPay()
        }
        findViewById<Button>(R.id.bt_pay_print).onClickListener { // 冲印
            MobclickAgent.onEvent(this, "B_preview_print")
            // Calls the no-argument overload, which gathers the results before building the print
            // URL.
            h5Data()
        }
    }

    override fun getView(): Int {// 获得视图
        return R.layout.activity_new_preview
    }

    /**
     * Order matters: initData fills specColors and isPrint before the adapter and the info text
     * use them, and dataPrecessing then starts the first preview.
     */
    override fun initUI() {
        ImmersionBar.with(this).titleBar(toolbar).statusBarDarkFont(false).init()

        initData() // 处理传过来的数据
        val productImageView = findViewById<ProductImageView>(R.id.iv_photo)
        productImageView.setDrawLine(false) //不画线
        showPrice() // 改变价格

        // 底色
        colorAdapterPreview = AdapterPreviewRoundedRectangle(this, specColors)
        findViewById<RecyclerView>(R.id.rv_spec_color).adapter = colorAdapterPreview

        dataPrecessing() // 检测是否出错

        // isPrint was set by changeUIStatus inside initData, so the text matches the spec loaded
        // there.
        findViewById<TextView>(R.id.tvInfo).text = if (!isPrint) "「单张电子照」" else "包括「单张电子照」和「排版电子照」"
    }

    /**
     * 去支付
     */
    private fun goPay(bean: ManufactureDoneBean?) {
        dismissBaseProgressBar()
        bean?.let {
            val intent = Intent(this, PayEleOrderActivity::class.java)
            intent.putExtra("fromWhere", "Preview")
            intent.putExtra("fee", payPrice) // 金额
            intent.putExtra("specId", specId)
            intent.putExtra("serialNumber", it.result!!.serial_number) // 支付序列号
            intent.putExtra("backNumber",  if (isMultipleBackground) -1 else backNumber) // 背景色号
            intent.putExtra("clothes", isChooseClothes) // 是否正装
            intent.putExtra("isInsuranceService", isInsuranceService) // 是否选择保险服务

            //自定义规格数据
            if (customParams != null) {
                intent.putExtra("shareCode", shareCode) // 分享码
                // The coupon code is added only when present; the share code is added even when
                // null.
                couponCode?.let {
                    intent.putExtra("couponCode",it)
                }
            }
            startActivity(intent)
        }

    }

    /**
     * Skips the work when both the color index and the clothes choice match the last call. It uses
     * only the first entry of the result list, recolors its bitmap with
     * specColors[backColorNumber], and, for printable specs, also draws the print layout. isPrint
     * is only set true on the specInfo path, so specInfo!! holds there.
     */
    private fun preview(bean: ManufactureBean?, backColorNumber: Int) {
        // 防止多次重复的调用.
        if (lastBackColorNumber == backColorNumber && isChooseClothes == lastTimeIsChooseClothes) {
            return
        }
        try { // 加载图片,并展示,同时展示排版电子照
            val imageUrl = bean?.result?.get(0)?.image_url
            if (!imageUrl.isNullOrBlank()) {
                launchCoroutine {
                    val newBmp = loadBitmap(this@NewPreviewActivity, imageUrl)
                    if (newBmp != null) {
                        val bitMap = BackgroundColorHelper.replaceBackground(
                            newBmp,
                            specColors[backColorNumber]
                        ) // 替换底色
                        findViewById<ProductImageView>(R.id.iv_photo).setBitmap(bitMap)
                        if (isPrint) { // 展示排版电子照
                            val printBitMap = PrintLayoutHelper.layout(bitMap, specInfo!!)
                            findViewById<ImageView>(R.id.iv_photo_print).setImageBitmap(printBitMap)
                        }
                    }
                }
            } else {
                ToastUtil.showWarning("照片预览失败，请重试")
            }
        } catch (e: Exception) {
            ToastUtil.logError(tag, e)
        }
        // Recorded even when the URL was blank or loading failed, so another call with the same
        // color and clothes choice returns at once.
        lastBackColorNumber = backColorNumber
        lastTimeIsChooseClothes = isChooseClothes

    }

    /**
     * H5排版
     */
    private fun h5Data() {
        lifecycleScope.launch {
            showBaseProgressBar()

            val bean = model.getManufactureDoneNoClothes(manufactureModel) // 获取没有正装的排版结果
            val clothesBean = if (isChooseClothes) {
                model.getManufactureDoneClothes(manufactureModel)
            } else {
                null
            } // 获取正装的排版结果

            // 排版数据
            val platformBeanNoClothes = model.getPrintNoClothes(manufactureModel, previewBackColorNumber)
            val platformBeanClothes = if (isChooseClothes) {
                model.getPrintClothes(manufactureModel, previewBackColorNumber)
            } else {
                null
            }

            h5Data(bean, clothesBean, platformBeanNoClothes, platformBeanClothes)
        }
    }

}
