/*
 * Shows one order's details and actions, taking the order id from the launching intent and asking
 * OrderInfoPresenter to load it, which calls back into loadOrderInfo. loadOrderInfo fills the text
 * views and the image, colour and head-photo lists that the adapters and dialogs read, and
 * orderState wires the two bottom buttons by payment state. A paid order can save its photos,
 * which are downloaded into the gallery after a storage permission check, or go to printing, where
 * goPrintH5 asks the server for platform data and opens a web page. An unpaid order can be
 * cancelled through the presenter or paid through OrderTool.
 */
package com.cymezo.institute.view.activity

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.cymezo.institute.R
import com.cymezo.institute.config.AppConfig
import com.cymezo.institute.http.HttpFactory
import com.cymezo.institute.model.bean.apiV2.InfoOrderEle
import com.cymezo.institute.model.bean.apiV2.PlatformBean
import com.cymezo.institute.model.bean.apiV2.PlatformRequestBean
import com.cymezo.institute.model.bean.apiV2.SpecColorBean
import com.cymezo.institute.util.ActivityStackUtil
import com.cymezo.institute.util.AppMarketHelper
import com.cymezo.institute.util.DownloadHelper
import com.cymezo.institute.util.FileUtil
import com.cymezo.institute.util.OrderTool
import com.cymezo.institute.util.PermissionHelper
import com.cymezo.institute.util.StatusBarUtil
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.util.UserPrefs
import com.cymezo.institute.util.toRequestJson
import com.cymezo.institute.view.NoMultiClickListener
import com.cymezo.institute.view.adapter.AdapterBackImage
import com.cymezo.institute.view.adapter.BackColorAdapterDetail
import com.cymezo.institute.view.adapter.DetailRecyclerViewAdapter
import com.cymezo.institute.view.base.BaseActivity
import com.cymezo.institute.view.dialog.DownloadProgressDialog
import com.cymezo.institute.view.dialog.HeadImageDialog
import com.cymezo.institute.view.dialog.MessageDialog
import com.cymezo.institute.view.dialog.OriPicDialog
import com.cymezo.institute.view.dialog.PrintDialog
import com.cymezo.institute.view.dialog.SaveDialog
import com.cymezo.institute.view.dialog.open
import com.cymezo.shape.network.bean.ShapeBackgroundBean
import com.lxj.xpopup.XPopup
import com.umeng.analytics.MobclickAgent
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_order_info.*
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Implements the presenter's view contract; the presenter comes from initEvent, so calls into it
 * are only valid after that method has run.
 */
class OrderInfoActivity : BaseActivity(), OrderInfoContract.IView {

    private lateinit var colorImageAdapter: AdapterBackImage
    private lateinit var detailRecyclerViewAdapter: DetailRecyclerViewAdapter
    private lateinit var colorAdapter: BackColorAdapterDetail
    private lateinit var orderInfoPresenter: OrderInfoPresenter
    private var orderId: String = ""
    private var fromWhere: String = ""
    /**
     * Print and electronic photo URLs are filled in loadOrderInfo and handed together to
     * DetailRecyclerViewAdapter.
     */
    private val printUrls: ArrayList<String> = ArrayList()
    private val eleUrls: ArrayList<String> = ArrayList()
    private val colors: ArrayList<SpecColorBean> = ArrayList()
    private val colorsImage: MutableList<ShapeBackgroundBean> = ArrayList()
    private var headImageDialog: HeadImageDialog? = null
    /**
     * URLs of the first url_extra entry, shown by HeadImageDialog when the head photo link is
     * tapped.
     */
    private var headImage: ArrayList<String> = arrayListOf()

    override fun getView(): Int {
        return R.layout.activity_order_info
    }

    override fun initUI() {
        StatusBarUtil.setColor(this, R.color.pageWhiteBackgroundColor)
    }

    override fun initEvent() {
        orderInfoPresenter = OrderInfoPresenter(this)
        // A missing extra becomes an empty string, which the check below treats as a failed
        // lookup.
        orderId = intent.getStringExtra("order_id") ?: ""
        fromWhere = intent.getStringExtra("page") ?: ""

        // Without an id there is nothing to load, so the page closes, and the return keeps the
        // request and click listeners from being set up.
        if (orderId == "") {
            ToastUtil.showError("订单获取失败，请稍后再试")
            finish()
            return
        }
        orderInfoPresenter.getOrderInfo(orderId)
        bt_copy_order_id.setOnClickListener {
            val id = orderId
            OrderTool.copyOrderId(id, this)
        }
        iv_contract.setOnClickListener {
            val phoneNumber = UserPrefs(this).getServicePhone()
            callPhone(phoneNumber)
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
     * needed.
     */
    private fun callPhone(number: String) {
        val intent = Intent("android.intent.action.DIAL", Uri.parse("tel:$number"))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Without this check, a device with no dialer would throw ActivityNotFoundException from
        // startActivity.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
    }

    override fun setPresenter(presenter: OrderInfoPresenter) {}

    override fun showProgressDialog() {
        showBaseProgressBar()
    }

    override fun dismissProgressDialog() {
        dismissBaseProgressBar()
    }

    /**
     * Requires composition and spec_add_params to be non-null, since both are read with !! below.
     */
    override fun loadOrderInfo(orderInfo: InfoOrderEle) {
        // Sets the buttons and status first, so they work even if a later step throws.
        orderState(orderInfo)

        // Elvis binds tighter than in, so a null spec_id counts as 0 and takes the else branch;
        // for example 500 takes the first branch and -1 takes the second.
        if (orderInfo.spec_id ?: 0 in 1..10000) {
            // In this branch only entries whose name contains 高清 add their URLs to the electronic
            // photo list.
            orderInfo.url_extra?.forEach {
                if (it.name.contains("高清")) it.urls?.forEach { url -> eleUrls.add(url) }
            }
            if (orderInfo.order_state) layoutOriPic.visibility = View.VISIBLE
            showOriPic(orderInfo)
        } else {
            eleUrls.addAll(orderInfo.url)
            layoutOriPic.visibility = View.GONE
        }

        // Needs both background images and extra URLs before the head-photo service row is shown.
        if (!orderInfo.spec_add_params!!.background_img.isNullOrEmpty() && !orderInfo.url_extra.isNullOrEmpty()) {
            preferential_service.visibility = View.VISIBLE
            if (!orderInfo.url_extra.isNullOrEmpty()) {
                headImage.addAll(orderInfo.url_extra!!.first().urls!!)
                look_head_photo.setOnClickListener {
                    showHeadImageDialog()
                }
            }
        }

        orderInfo.url_print?.let {
            if (it.isNotEmpty()) {
                printUrls.addAll(it)
            }
        }

        // Built after both URL lists are filled, because the adapter gets those lists when it is
        // created.
        detailRecyclerViewAdapter = DetailRecyclerViewAdapter(this, eleUrls, printUrls)
        rv_order_image.adapter = detailRecyclerViewAdapter

        orderInfo.spec_add_params?.background_color?.let {
            if (it.isNotEmpty()) {
                colors.addAll(it)
                // The colour row only gets an adapter when there are two or more colours; with one
                // colour there is nothing to choose.
                if (!(colors.size == 1 || colors.size == 0)) {
                    colorAdapter = BackColorAdapterDetail(this, colors)
                    rv_color_circle.adapter = colorAdapter
                }
            }
        }
        orderInfo.spec_add_params?.background_img?.let {
            if (it.isNotEmpty()) {
                colorsImage.addAll(it)
                // Both adapters go to rv_color_circle, so when both lists have two or more entries
                // the image adapter set here replaces the colour adapter.
                if (!(colorsImage.size == 1 || colorsImage.size == 0)) {
                    colorImageAdapter = AdapterBackImage(this, colorsImage)
                    rv_color_circle.adapter = colorImageAdapter
                }
            }
        }

        // More than one URL means several backgrounds, so the name gets a multi-background suffix
        // instead of the spec's exp note.
        if (orderInfo.url.size > 1) {
            tv_order_name.text = String.format("%s (多背景)", orderInfo.spec_name)
        } else {
            if (orderInfo.spec_add_params!!.exp != null && orderInfo.spec_add_params!!.exp != "") {
                tv_order_name.text =
                    String.format("${orderInfo.spec_name}(${orderInfo.spec_add_params!!.exp})")
            } else {
                tv_order_name.text = orderInfo.spec_name
            }
        }
        // If px_size or mm_size has fewer than two entries, get throws and the catch shows 无
        // instead.
        try {
            if (orderInfo.spec_id == -1) {
                tv_order_size.text = "无"
            } else {
                tv_order_size.text = String.format(
                    "%s x %s px |  %s x %s mm",
                    orderInfo.px_size?.get(0), orderInfo.px_size?.get(1),
                    orderInfo.mm_size?.get(0), orderInfo.mm_size?.get(1)
                )
            }
        } catch (e: Exception) {
            tv_order_size.text = "无"
        }

        // Prices are in cents and split into yuan and a two-digit remainder; for example 1250
        // shows as ¥ 12.50 and 905 as ¥ 9.05.
        tv_order_price.text =
            String.format("¥ %d.%02d", orderInfo.composition!!.basic_price / 100, orderInfo.composition!!.basic_price % 100)
        tv_order_all_price.text =
            String.format(" %d.%02d", orderInfo.fee / 100, orderInfo.fee % 100)
        // Each extra item becomes one line of the form "exp  ¥price", with a newline between lines
        // but none after the last.
        if (orderInfo.composition!!.additional_composition.isNotEmpty()) {
            var composition: String? = ""
            for ((index, element) in orderInfo.composition!!.additional_composition.withIndex()) {
                // The cents are divided as a double, so 500 shows as 5.0 and 1250 as 12.5, without
                // fixed decimals.
                composition += element.exp + "  " + "¥" + element.price.toDouble() / 100
                if (index < orderInfo.composition!!.additional_composition.size - 1) {
                    composition += "\n"
                }
            }
            tv_positive.text = composition
        } else {
            tv_positive.text = String.format("无")
        }

        tv_order_id.text = orderInfo.order_id


        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        // create_time holds seconds and Date expects milliseconds, hence the factor 1000;
        // 1700000000 becomes 1700000000000.
        tv_order_time.text = simpleDateFormat.format(Date(orderInfo.create_time * 1000L))
        // A paid order that cannot be printed has no use for the print button, so it is hidden.
        if (!orderInfo.is_print && orderInfo.order_state) {
            bt_right.visibility = View.GONE
        }
    }

    /**
     * Any dialog still showing is dismissed before a new one is built, so a second tap does not
     * stack two copies.
     */
    private fun showHeadImageDialog() {
        if (headImageDialog?.isShow == true) {
            headImageDialog?.dismiss()
        }
        headImageDialog = HeadImageDialog(this, headImage)
        headImageDialog?.open()
    }

    /**
     * Asks for storage access, then downloads the whole order with a progress popup; this overload
     * serves the save dialog, and the one below serves the high-definition download.
     */
    private fun checkPermissionWrite(orderInfo: InfoOrderEle) {
        permissionHelper!!.request(-2, object : PermissionHelper.PermissionGrantedCallback {
            override fun onGranted() {
                ToastUtil.show("有文件写权限~ ")
                // The popup cannot be closed by back or by touching outside, so it stays up until
                // the download reports completion.
                val popupView = XPopup.Builder(this@OrderInfoActivity)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asCustom(DownloadProgressDialog(this@OrderInfoActivity))
                popupView.show()
                // The callback gets progress, a completion flag, the file just saved (null if
                // none) and the number of failed downloads so far.
                OrderTool.downloadOrder(
                    orderInfo
                ) { progress: Double, complete: Boolean, file: File?, failCount: Int ->
                    ToastUtil.show("progress = $progress,complete = $complete")
                    // Each saved file is added to the gallery as it arrives, not after all
                    // downloads finish.
                    if (file != null) {
                        DownloadHelper.addToGallery(this@OrderInfoActivity, file)
                    }
                    (popupView as DownloadProgressDialog).setProgress(progress)
                    if (complete) {
                        popupView.dismiss()
                        // On completion, a zero fail count gives the full success message;
                        // otherwise the message says some photos failed.
                        if (failCount == 0) {
                            ToastUtil.showSuccess(
                                "证件照已经保存至" + DownloadHelper.cameraDir() + "文件夹"
                            )
                        } else {
                            ToastUtil.showSuccess(
                                "部分照片保存失败，其余证件照已经保存至" + DownloadHelper.cameraDir() + "文件夹"
                            )
                        }
                    }
                }
            }
        }, object : PermissionHelper.PermissionDeniedCallback {
            override fun onDenied() {
                ToastUtil.showWarning(
                    "没有文件储存权限,无法保存文件, \n请到系统设置检查应用储存权限！ "
                )
                // A false rationale result after a denial means the system will not show the
                // prompt again, so the user is sent to the app settings instead.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        this@OrderInfoActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    FileUtil.openSettings(this@OrderInfoActivity)
                }
            }
        })
    }

    /**
     * Same flow as the order overload above, but it downloads a given list of URLs.
     */
    private fun checkPermissionWrite(urls: List<String>) {
        permissionHelper!!.request(-2, object : PermissionHelper.PermissionGrantedCallback {
            override fun onGranted() {
                ToastUtil.show("有文件写权限~ ")
                val popupView = XPopup.Builder(this@OrderInfoActivity)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asCustom(DownloadProgressDialog(this@OrderInfoActivity))
                popupView.show()
                OrderTool.downloadUrls(
                    urls
                ) { progress: Double, complete: Boolean, file: File?, failCount: Int ->
                    ToastUtil.show("progress = $progress,complete = $complete")
                    if (file != null) {
                        DownloadHelper.addToGallery(this@OrderInfoActivity, file)
                    }
                    (popupView as DownloadProgressDialog).setProgress(progress)
                    if (complete) {
                        popupView.dismiss()
                        if (failCount == 0) {
                            ToastUtil.showSuccess(
                                "证件照已经保存至" + DownloadHelper.cameraDir() + "文件夹"
                            )
                        } else {
                            ToastUtil.showSuccess(
                                "部分照片保存失败，其余证件照已经保存至" + DownloadHelper.cameraDir() + "文件夹"
                            )
                        }
                    }
                }
            }
        }, object : PermissionHelper.PermissionDeniedCallback {
            override fun onDenied() {
                ToastUtil.showWarning(
                    "没有文件储存权限,无法保存文件, \n请到系统设置检查应用储存权限！ "
                )
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        this@OrderInfoActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    FileUtil.openSettings(this@OrderInfoActivity)
                }
            }
        })
    }


    /**
     * The paid flag decides both labels and both click actions, and the listeners read the same
     * orderInfo they were given here.
     */
    private fun orderState(orderInfo: InfoOrderEle) {

        ll_button.visibility = View.VISIBLE

        val drawable = if (orderInfo.order_state) {
            bt_left.text = "保存电子照"
            bt_right.text = "去冲印"
            tv_order_state.text = "订单已付款"
            ContextCompat.getDrawable(this, R.mipmap.order_state_paid)!!
        } else {
            bt_left.text = "取消订单"
            bt_right.text = "去支付"
            tv_order_state.text = "订单待付款"
            ContextCompat.getDrawable(this, R.mipmap.order_state_pending)!!
        }
        iv_order_state.setImageDrawable(drawable)

        // NoMultiClickListener wraps the click, so rapid repeat taps go through onNoMultiClick and
        // not straight to the action.
        bt_left.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                if (orderInfo.order_state) {
                    saveDialog(orderInfo)
                } else {
                    deleteOrder()
                }
            }
        })
        bt_right.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                if (orderInfo.order_state) {
                    goPrint(orderInfo)
                } else {
                    OrderTool.payOrder(orderInfo, this@OrderInfoActivity)
                }
            }
        })
    }

    /**
     * With several background URLs the user first picks a background in a dialog; otherwise the
     * order's own back_number is used directly.
     */
    private fun goPrint(orderInfo: InfoOrderEle) {
        MobclickAgent.onEvent(this, "B_model_print")
        if (orderInfo.url.size > 1) {
            printDialog(orderInfo)
        } else {
            goPrintH5(orderInfo.serial_number, orderInfo.is_fair, orderInfo.back_number)
        }
    }

    private fun printDialog(orderInfo: InfoOrderEle) {

        // Requires px_size to be non-null and castable to ArrayList<String>.
        val printDialog =
            PrintDialog.instance(ArrayList(orderInfo.url), orderInfo.px_size!! as ArrayList<String>)
        // Returns if this instance is already attached to a fragment manager, so it is not shown
        // twice.
        if (printDialog.isAdded) return
        printDialog.isCancelable = true
        printDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialogStyles)
        printDialog.show(supportFragmentManager, "printDialog")
        printDialog.also {
            // The clicked index becomes the back_number sent to the print platform.
            it.setOnItemClick(object : PrintDialog.OnItemClick {
                override fun click(it: Int) {
                    printDialog.dismiss()
                    goPrintH5(orderInfo.serial_number, orderInfo.is_fair, it)
                }
            })
        }
    }

    private fun saveDialog(orderInfo: InfoOrderEle) {
        // Requires extraction_code to be non-null; the dialog is built with it.
        val saveDialog = SaveDialog.instance(orderInfo.extraction_code!!)
        saveDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialogStyles)
        saveDialog.show(supportFragmentManager, "saveDialog")

        saveDialog.also {
            it.setClickListener(object : SaveDialog.SaveDialogListener {
                // Saving goes through the storage permission check before any download starts.
                override fun savePhoto() {
                    MobclickAgent.onEvent(this@OrderInfoActivity, "B_model_download")

                    checkPermissionWrite(orderInfo)
                }

                override fun sendEmail(
                    mail: String,
                    mailTitle: String,
                    fileName: String,
                    content: String
                ) {
                    // The email request is made with the order id plus what the user typed into
                    // the dialog.
                    OrderTool.sendEmail(
                        orderInfo.order_id,
                        mail,
                        mailTitle,
                        fileName,
                        content
                    )
                }
            })
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Presenter requests are dropped when the activity is destroyed, so a load still pending
        // then does not update the screen.
        orderInfoPresenter.unSubscribe()
    }


    /**
     * A high-definition entry only counts for a paid order; if none matches, the method returns
     * and adds no click listeners.
     */
    private fun showOriPic(orderInfo: InfoOrderEle) {
        // only the first paid high-definition entry is shown
        val extra = orderInfo.url_extra?.firstOrNull {
            ToastUtil.show(it.name)
            orderInfo.order_state && it.name.contains("高清")
        } ?: return

        layoutOriPic.visibility = View.VISIBLE
        // Pixel sizes are cut to whole numbers for display, and the same text is passed on to
        // OriPicDialog below.
        tvOriPicPx.text = "${extra.px_size[0].toInt()} x ${extra.px_size[1].toInt()}px"
        ivOriPic.setOnClickListener {
            OriPicDialog(this).also { dia ->
                dia.px = listOf(tvOriPicPx.text.toString(), "${extra.file_size / 1024}KB")
                dia.open()
            }
        }
        tvOriPicDownload.setOnClickListener {
            extra.urls?.let { urls -> checkPermissionWrite(urls) }
        }
    }

    /**
     * The presenter is only asked to delete the order once the user confirms; cancel does nothing.
     */
    private fun deleteOrder() {
        val msgDia = MessageDialog(this, 4)
        if (msgDia.isShow) return
        msgDia.setClickListener(object : MessageDialog.MessageDialogListener {
            override fun commit() {
                orderInfoPresenter.deleteOrder(orderId)
            }

            override fun cancel() {
            }
        })
        msgDia.open()
    }

    /**
     * Back always goes through finishSelf so the page closes the same way as the toolbar arrow;
     * other keys return false without reaching the base class.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishSelf()
            return true
        }
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finishSelf()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun finishSelf() {
        // When the page was opened from Payment, every activity on the stack is finished as well,
        // not just this one.
        if (fromWhere == "Payment") {
            ActivityStackUtil.finishAll()
            finish()
        } else {
            finish()
        }
        // Runs after finish in both branches, so the same exit animation is used either way.
        overridePendingTransition(R.anim.enter, R.anim.edit)
    }

    /**
     * Shows the progress bar until the platform request returns, then on code 200 builds the print
     * page URL and opens it in ComposingWebPageActivity.
     */
    fun goPrintH5(serialNumber: String, isOn: Boolean, backNumber: Int) {
        showProgressDialog()
        val platformRequestBean = PlatformRequestBean().apply {
            this.serial_number = serialNumber
            this.back_number = backNumber
            this.is_fair = isOn
        }

        HttpFactory.ApiClient.getPlatform(platformRequestBean.toRequestJson(), object : Consumer<PlatformBean> {
            override fun accept(platformBean: PlatformBean) {
                dismissProgressDialog()
                // Only code 200 opens the page; any other code shows the returned error and
                // nothing is started.
                val success = 200 == platformBean.code
                if (success) {
                    val builder = Uri.parse("https://print.photo-app.example/ipd/").buildUpon()
                    builder.appendQueryParameter("image_url", platformBean.image_url)
                    builder.appendQueryParameter("spec_name", platformBean.spec_name)
                    builder.appendQueryParameter(
                        "sheets_number",
                        platformBean.unit_per_printing.toString()
                    )
                    // The token parameter joins the stored token and user id with a colon after a
                    // Bearer prefix.
                    builder.appendQueryParameter(
                        "token",
                        "Bearer ${AppConfig.instance.token + ":" + AppConfig.instance.userId}"
                    )


                    // Both payment methods are offered only when supportsWechatPay says yes;
                    // otherwise the page gets Alipay alone.
                    if (AppMarketHelper.supportsWechatPay(this@OrderInfoActivity, 1)) {
                        builder.appendQueryParameter("payment", "wechat,alipay")
                    } else {
                        builder.appendQueryParameter("payment", "alipay")
                    }

                    val intent = Intent(
                        this@OrderInfoActivity,
                        ComposingWebPageActivity::class.java
                    )
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("url", builder.toString())
                    // The same serial number, background number and fair flag sent in the request
                    // also go to the web page activity as extras.
                    intent.putExtra("serial_number", serialNumber)
                    intent.putExtra("back_number", backNumber)
                    intent.putExtra("is_fair", isOn)
                    intent.putExtra("UserAgent", "app/photoApp")
                    startActivity(intent)
                } else {
                    ToastUtil.showInfo(platformBean.error.toString())
                }
            }
        }, object : Consumer<Throwable> {
            // A failed request also hides the progress bar, so the page is not left blocked.
            override fun accept(throwable: Throwable?) {
                // 错误回调
                dismissProgressDialog()
                ToastUtil.showError("上传图片失败 请稍后重试~~~")
            }
        })
    }
}
