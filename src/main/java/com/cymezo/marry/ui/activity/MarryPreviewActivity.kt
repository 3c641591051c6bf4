/*
 * Shows the marriage photo preview for a task. On start it reads key and taskId from the intent,
 * asks the view model to create a serial number, and loads the electronic and print preview images
 * when that result arrives. The tab bar switches between electronic and print modes by setting
 * currentPayWay. The pay button reads currentPayWay to either open the electronic order payment
 * screen or request a print platform. The print platform result is turned into a print web page
 * URL that is opened in a web page activity, and the beauty checkbox swaps between beautified and
 * plain image URLs.
 */
package com.cymezo.marry.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.tabs.TabLayout
import com.cymezo.institute.R
import com.cymezo.institute.config.AppConfig
import com.cymezo.institute.util.AppMarketHelper
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.util.doOnSuccess
import com.cymezo.institute.util.jumpTo
import com.cymezo.institute.util.onClickListener
import com.cymezo.institute.view.activity.ComposingWebPageActivity
import com.cymezo.institute.view.activity.PayEleOrderActivity
import com.cymezo.institute.view.base.BaseActivity
import com.cymezo.marry.net.bean.SerialNumber
import com.cymezo.marry.ui.model.MarryPreviewViewModel
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import kotlinx.android.synthetic.main.activity_marry_preview.*

class MarryPreviewActivity : BaseActivity() {
    private var key: String? = null
    private var taskId: String? = null
    // Null until the view model's serialNumber result succeeds; it holds the serial number and the
    // image URL lists used by the previews and the pay actions.
    private var serialNumber: SerialNumber.Result? = null
    // 0 means electronic photo and 1 means print; tab selection writes it and the pay button reads
    // it.
    private var currentPayWay = 0

    // Lazy, so the ViewModelProvider is only queried on first access to model, after the activity
    // exists.
    private val modelDelegate = lazy(MarryPreviewViewModelInitializer(activity = this))
    // The cast is needed because the initializer is typed to return a plain ViewModel.
    private val model: MarryPreviewViewModel
        get() = modelDelegate.value as MarryPreviewViewModel

    override fun getView(): Int = R.layout.activity_marry_preview

    override fun initEvent() {
        tab_bar.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            @SensorsDataInstrumented
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Matches the tab against the tabs at positions 0 and 1; any other tab leaves the
                // views and currentPayWay unchanged.
                when (tab) {
                    tab_bar.getTabAt(0) -> {
                        ivPhoto.visibility = View.VISIBLE
                        ivPrint.visibility = View.GONE
                        ll_ele.visibility = View.VISIBLE
                        ll_print.visibility = View.GONE
                        currentPayWay = 0
                        btPay.text = "保存电子照"
                    }
                    tab_bar.getTabAt(1) -> {
                        ivPhoto.visibility = View.GONE
                        ivPrint.visibility = View.VISIBLE
                        ll_ele.visibility = View.GONE
                        ll_print.visibility = View.VISIBLE
                        currentPayWay = 1
                        btPay.text = "提交冲印"
                    }
                }
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })

        btPay.onClickListener {
            // For electronic mode it passes the beauty flag, serial number and fee to the order
            // payment screen. For print mode the result arrives through the printPlatform observer
            // registered in initUI, which also dismisses the progress bar.
            when (currentPayWay) {
                0 -> {
                    val intent = Intent(this, PayEleOrderActivity::class.java)
                    intent.putExtra("fromWhere", "marry")
                    intent.putExtra("isOn", cbBeauty.isChecked)
                    intent.putExtra("serialNumber", serialNumber?.serial_number)
                    intent.putExtra("fee", AppConfig.marryFee())
                    startActivity(intent)
                }
                1 -> {
                    showBaseProgressBar()
                    model.getPlatform(this.serialNumber!!.serial_number)

                }
            }

        }

        // Both previews reload from the first entry of either the beautified lists (url,
        // url_print) or the plain ones (nofair_url, nofair_url_print).
        cbBeauty.setOnCheckedChangeListener { button, isChecked ->
            if (isChecked) {
                loadPreviewImages(
                    serialNumber?.url?.get(0),
                    serialNumber?.url_print?.get(0)
                )
            } else {
                loadPreviewImages(
                    serialNumber?.nofair_url?.get(0),
                    serialNumber?.nofair_url_print?.get(0)
                )
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(button)
        }
    }

    override fun initUI() {
        key = intent.getStringExtra("key")
        taskId = intent.getStringExtra("taskId")
        // Both extras are required; if either is missing, a data error toast is shown and the
        // screen closes before any request is made.
        if (key == null || taskId == null) {
            ToastUtil.instance.showToast(getString(R.string.app_data_error))
            finish()
            return
        }

        // Stays visible until the serialNumber or error observer dismisses it.
        showBaseProgressBar()
        // The configured fee is divided by 100 for display, e.g. 990 is shown as 9.9.
        tvPrice.text = (AppConfig.marryFee().toDouble() / 100).toString()
        model.serialNumber.observe(this) {
            dismissBaseProgressBar()
            it.doOnSuccess {
                serialNumber = it.result
                loadPreviewImages(
                    serialNumber?.url?.get(0),
                    serialNumber?.url_print?.get(0)
                )
            }
        }

        // Any error posted by the model dismisses the progress bar and is shown as a toast.
        model.error.observe(this) {
            dismissBaseProgressBar()
            ToastUtil.instance.showToast(it)
        }

        model.printPlatform.observe(this) { printPlatformResponse ->
            dismissBaseProgressBar()
            printPlatformResponse.doOnSuccess {
                // Builds the print page URL from the platform response, adding the image, spec
                // name, sheet count, auth token and marriage flags as query parameters.
                val uri = Uri.parse("https://photo-print.example/ipd/").buildUpon()
                uri.appendQueryParameter("image_url", printPlatformResponse.image_url)
                uri.appendQueryParameter("spec_name", printPlatformResponse.spec_name)
                uri.appendQueryParameter(
                    "sheets_number",
                    printPlatformResponse.unit_per_printing.toString()
                )
                uri.appendQueryParameter(
                    "token",
                    "Bearer ${AppConfig.authUser()}:${AppConfig.authToken()}"
                )
                uri.appendQueryParameter("isMarriage", "isMarriage")
                uri.appendQueryParameter("phototype", "marriage")
                // Both wechat and alipay are offered only when AppMarketHelper.isAvailable(this,
                // 1) is true; otherwise only alipay is offered.
                if (AppMarketHelper.instance.isAvailable(this, 1)) {
                    uri.appendQueryParameter("payment", "wechat,alipay")
                } else {
                    uri.appendQueryParameter("payment", "alipay")
                }

                jumpTo(ComposingWebPageActivity::class.java) { intent ->
                    intent.putExtra("serial_number", serialNumber?.serial_number)
                    intent.putExtra("is_fair", cbBeauty.isChecked)
                    intent.putExtra("url", "https://photo-print.example/ipd/")
                    intent.putExtra("UserAgent", "app/sampleApp")
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // This second "url" extra replaces the plain base URL set above, so the web
                    // page receives the URL with all its query parameters.
                    intent.putExtra("url", uri.toString())
                }
            }
        }

        // Called after the observers are registered so the result is handled when it posts; the
        // force-unwraps hold because the null check above returns early.
        model.createSerialNumber(
            taskId!!,
            key!!
        )
    }

    // Each URL is loaded only when it is non-blank, so a blank URL leaves the current image in
    // place. The photo goes through a bitmap target into ivPhoto, and the print image loads
    // straight into ivPrint.
    private fun loadPreviewImages(nullableUrl: String?, nullableUrlPrint: String?) {
        if (!nullableUrl.isNullOrBlank()) {
            Glide.with(this)
                .asBitmap()
                .load(nullableUrl)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        ivPhoto.setImageBitmap(resource)
                    }

                    // No cleanup is done when Glide clears the target.
                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
        }
        if (!nullableUrlPrint.isNullOrBlank()) {
            Glide.with(this)
                .load(nullableUrlPrint)
                .into(ivPrint)
        }
    }
}
