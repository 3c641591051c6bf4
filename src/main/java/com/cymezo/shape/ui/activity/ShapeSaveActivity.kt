/*
 * Shows the purchase screen for a finished ID photo: it reads the photo, its size spec and the
 * background colour list from the launching intent, fills in the price labels, and previews the
 * portrait merged onto the chosen background. The portrait and the background are loaded by
 * separate Glide requests that can finish in either order. The backColorBitmap and pending fields
 * let whichever arrives second do the merge. handlingHttpData must register the view-model
 * observers before initUI asks for the image. Paying first requests a serial number, and its
 * observer then opens PayEleOrderActivity.
 */
package com.cymezo.shape.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.gyf.immersionbar.ImmersionBar
import com.cymezo.institute.R
import com.cymezo.institute.config.AppConfig
import com.cymezo.institute.model.bean.apiV2.handling
import com.cymezo.institute.util.BitmapBlend
import com.cymezo.institute.util.DensityHelper
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.util.choose
import com.cymezo.institute.view.activity.PayEleOrderActivity
import com.cymezo.institute.view.base.BaseActivity
import com.cymezo.institute.view.dialog.open
import com.cymezo.shape.network.ShapeInjectorUtil
import com.cymezo.shape.network.bean.RpShapeImage
import com.cymezo.shape.network.bean.ShapeSpecBean
import com.cymezo.shape.ui.uiModel.ShapeSaveViewModel
import com.cymezo.shape.uiComponent.customView.RoundedDrawable
import com.cymezo.shape.uiComponent.dialog.DialogShapeImagePreview
import com.umeng.analytics.MobclickAgent

class ShapeSaveActivity : BaseActivity() {
    override fun getView(): Int = R.layout.activity_shape_save_image

    /**
     * Index into colorList of the chosen background. It picks the background image to load and is
     * sent as backNumber when a single colour is bought.
     */
    private var shapeBackColorOption: Int = 0
    private var colorList: ArrayList<String>? = null
    private var backColorBitmap: Bitmap? = null
    private var shapeBitmap: Bitmap? = null
    /**
     * Portraits that arrived before the background bitmap. showImage merges them once the
     * background loads, then clears both fields.
     */
    private var pendingHeadBitmap: Bitmap? = null
    private var pendingPersonBitmap: Bitmap? = null
    private var shapeImage: RpShapeImage.ShapeImageBean? = null
    private var shapeSpec: ShapeSpecBean? = null
    private var shapeImageUrl: String = ""
    private var shapeImageKey: String = ""
    /**
     * Follows the multi-background checkbox. It decides the button text, the fee and backNumber at
     * payment time.
     */
    private var isManyColors: Boolean = false
    /**
     * The base price is an integer in hundredths, so integer division and remainder give yuan and
     * cents, e.g. 1990 becomes "¥19.90".
     */
    private var halfBodyPrice: String = String.format("¥%d.%02d", AppConfig.basePrice() / 100, AppConfig.basePrice() % 100)
    private var dialogShapeImagePreview: DialogShapeImagePreview? = null

    /**
     * Lazy, so the factory gets this activity only on first use, after construction.
     */
    private val model: ShapeSaveViewModel by lazy {
        ShapeInjectorUtil.getShapeSaveVMFactory(this)
    }

    override fun initUI() {
        ImmersionBar.with(this).titleBar(toolbar).init()
        shapeBackColorOption =
                intent.getIntExtra("shapeBackColorOption", 0)
        colorList = intent.getStringArrayListExtra("colorList")
        shapeImage =
                intent.getSerializableExtra("shapeImage") as? RpShapeImage.ShapeImageBean
        shapeSpec =
                intent.getSerializableExtra("shapeSpec") as? ShapeSpecBean

        // finish() does not stop this method, so every missing extra only queues the close and a
        // toast. The isFinishing check below then returns before the !! dereferences could throw.
        if (shapeImage == null) {
            finish()
            ToastUtil.showToast("数据加载异常！")
        }
        if (shapeSpec == null) {
            finish()
            ToastUtil.showToast("数据加载异常！")
        }
        if (colorList == null) {
            finish()
            ToastUtil.showToast("数据加载异常！")
        }
        if (isFinishing) return
        shapeImageUrl = shapeImage!!.posePic //人的照片
        shapeImageKey = shapeImage!!.key //拍照的key

        val baseColorTv = findViewById<TextView>(R.id.base_color)
        baseColorTv.text = String.format("%d种基础色", colorList!!.size)
        val standardSizeTv = findViewById<TextView>(R.id.tv_standard_sizes)
        // Uses the first two entries of the spec's pixel and millimetre size lists.
        standardSizeTv.text = String.format(
                "%d x %dpx | %d x %dmm",
                shapeSpec!!.pxSize.get(0),
                shapeSpec!!.pxSize.get(1),
                shapeSpec!!.mmSize.get(0),
                shapeSpec!!.mmSize.get(1)
        )

        val shapePrice = findViewById<TextView>(R.id.tv_shape_price)
        shapePrice.text = halfBodyPrice
        val colorPrice = findViewById<TextView>(R.id.original_price)
        // This is the struck-through price: every background colour beyond the first, at the base
        // price each. With 4 colours and a base price of 1000, that is 3 × 1000 = 3000, shown as
        // "¥30.00".
        colorPrice.text = String.format(
                "¥%d.%02d",
                AppConfig.basePrice() * (colorList!!.size - 1) / 100,
                AppConfig.basePrice() * (colorList!!.size - 1) % 100
        )
        findViewById<TextView>(R.id.original_price).paint.isAntiAlias = true//抗锯齿
        // Assigning flags replaces all earlier paint flags, including the anti-alias set just
        // above, so ANTI_ALIAS_FLAG is combined again with the strike-through.
        findViewById<TextView>(R.id.original_price).paint.flags =
                Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG //中划线
        val multiplePrice = findViewById<TextView>(R.id.pay_multiple_price)
        // The upgrade charge for all colours is the multi-colour price minus the base price
        // already shown, e.g. 2990 - 1990 = 1000, shown as "¥10.00".
        multiplePrice.text = String.format(
                "¥%d.%02d",
                (AppConfig.multiPrice() - AppConfig.basePrice()) / 100,
                (AppConfig.multiPrice() - AppConfig.basePrice()) % 100
        )
        val payPrice = findViewById<Button>(R.id.button_pay_shape)
        // The button starts at the single-colour price; the checkbox listener rewrites it.
        payPrice.text = String.format("支付%s保存电子照", halfBodyPrice)

        // Observers go first so the result of getShapeImage is delivered to them. The progress bar
        // stays up until a merged image is shown or an error closes the screen.
        handlingHttpData()
        showBaseProgressBar()
        showImage()
        model.getShapeImage(shapeImageKey, 10005)
    }

    private fun handlingHttpData() {
        // A failed image lookup is not shown to the user. It falls back to a second request by key
        // and spec id, whose result goes to the headPhoto observer.
        model.shapeImage.observe(this, {
            handling(it, doNext = {
                showHeadImage(it.result!!.posePic) // 获得人与背景图片
            }, doError = {
                model.getHeadPhoto(shapeImageKey, shapeSpec!!.specId) // 获得人像图片
            })
        })
        // If the fallback also fails, the screen closes and shows the returned error text.
        model.headPhoto.observe(this, {
            handling(it, doNext = {
                showHeadImage(it.result!!.posePic)
            }, doError = {
                dismissBaseProgressBar()
                finish()
                ToastUtil.showToast(it.error!!)
            })
        })
        // With all colours chosen, the payment screen gets the multi-colour fee and backNumber -1
        // (every colour). With one colour, it gets the base fee plus the chosen background index.
        model.shapeSerialNumber.observe(this, {
            // The pay click showed the progress bar, so it is hidden here before either outcome is
            // handled.
            dismissBaseProgressBar()
            handling(it, doNext = {
                val intent = Intent(this, PayEleOrderActivity::class.java)
                intent.putExtra("fromWhere", "shape")
                choose(isManyColors, ShapeSaveIntentAction(intent), {
                    intent.putExtra("fee", AppConfig.basePrice())
                    intent.putExtra("backNumber", shapeBackColorOption)
                })
                intent.putExtra("serialNumber", it.result!!.serial_number)
                intent.putExtra("isOn", true)
                startActivity(intent)
            }, doError = ShapeSaveErrorAction(it))
        })
    }

    /**
     * Any open preview is closed first. If the portrait has not loaded yet, shapeBitmap is null
     * and the method returns without opening a new dialog.
     */
    private fun showBackColorImage() {
        dialogShapeImagePreview?.apply {
            if (isShow)
                dismiss()
        }
        dialogShapeImagePreview = DialogShapeImagePreview(this, colorList!!, shapeBitmap ?: return).apply { open() }
    }

    /**
     * The portrait is requested as a 135dp square and is not placed in Glide's memory cache.
     */
    private fun showHeadImage(url: String) {
        Glide.with(this)
                .asBitmap()
                .load(url)
                .override(
                        DensityHelper.dpToPx(this, 135),
                        DensityHelper.dpToPx(this, 135)
                )
                .skipMemoryCache(true)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                    ) {
                        // Merging needs the background bitmap from showImage. If that bitmap is
                        // not loaded yet, the image is kept and merged once it arrives.
                        backColorBitmap?.apply {
                            // shapeBitmap is set only here or in the pending path, so the colour
                            // preview stays unavailable until a merge has happened.
                            shapeBitmap = resource
                            val shapeImageBitmap = BitmapBlend.merge(resource, this)
                            dismissBaseProgressBar()
                            findViewById<ImageView>(R.id.shape_image_rectangle).setImageBitmap(shapeImageBitmap)
                        } ?: run {
                            pendingHeadBitmap = resource
                        }
                    }
                })
    }

    private fun showImage() {
        val glide = Glide.with(this)
                .asBitmap()

        // The background is the colorList entry at shapeBackColorOption; an index outside the list
        // throws.
        glide.load(colorList!![shapeBackColorOption])
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                    ) {
                        backColorBitmap = resource
                        val roundDrawable = RoundedDrawable(
                                resource, DensityHelper.dpToPx(
                                this@ShapeSaveActivity,
                                2
                        ),
                                15
                        )
                        findViewById<ImageView>(R.id.iv_selected_color).setImageDrawable(
                                roundDrawable
                        )
                        // The portrait from showHeadImage arrived first and is merged now.
                        // shapeBitmap is set the same way as in the direct path.
                        pendingHeadBitmap?.let {
                            shapeBitmap = it
                            dismissBaseProgressBar()
                            findViewById<ImageView>(R.id.shape_image_rectangle).setImageBitmap(BitmapBlend.merge(it, resource))
                        }
                        pendingPersonBitmap?.let {
                            findViewById<ImageView>(R.id.ivShapeImage).setImageBitmap(BitmapBlend.merge(it, resource))
                        }
                        // Cleared after use so a later background load cannot merge a stale
                        // portrait.
                        pendingHeadBitmap = null
                        pendingPersonBitmap = null
                    }

                    // Without a background nothing can be merged, so the screen closes.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        finish()
                        ToastUtil.showToast("图片数据异常！！")
                    }
                })

        // A second portrait from shapeImageUrl, sized 96 by 135dp, for the ivShapeImage preview.
        // It uses the same cache skip and wait-for-background rule.
        Glide.with(this)
                .asBitmap()
                .load(shapeImageUrl)
                .override(
                        DensityHelper.dpToPx(this, 96),
                        DensityHelper.dpToPx(this, 135)
                )
                .skipMemoryCache(true)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                    ) {
                        // The same rule applies here: without a loaded background the image is
                        // kept until the background arrives.
                        backColorBitmap?.apply {
                            val shapeImageBitmap = BitmapBlend.merge(resource, this)
                            findViewById<ImageView>(R.id.ivShapeImage).setImageBitmap(shapeImageBitmap)
                        } ?: run {
                            pendingPersonBitmap = resource
                        }
                    }
                })
    }


    /**
     * Wires the buttons: edit closes the screen, view colours opens the preview, and the checkbox
     * switches between single and multi-colour pricing.
     */
    override fun initEvent() {
        findViewById<TextView>(R.id.edit_again).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.view_colors).setOnClickListener {
            showBackColorImage()
        }
        findViewById<CheckBox>(R.id.shape_multiple_backgrounds)
                .setOnCheckedChangeListener { _, isChecked ->
                    MobclickAgent.onEvent(this, "B_model_overvalue")
                    isManyColors = isChecked
                    // Checked shows the full multi-colour price, e.g. 2990 gives "支付¥29.90保存电子照".
                    // Unchecked goes back to the base price text.
                    choose(isChecked, {
                        findViewById<Button>(R.id.button_pay_shape).text =
                                String.format("支付¥%d.%02d保存电子照", AppConfig.multiPrice() / 100, AppConfig.multiPrice() % 100)
                    }, {
                        findViewById<Button>(R.id.button_pay_shape).text =
                                String.format("支付%s保存电子照", halfBodyPrice)
                    })
                }
        findViewById<Button>(R.id.button_pay_shape).setOnClickListener {
            MobclickAgent.onEvent(this, "B_model_pay")
            // -1 asks for every background colour, matching the backNumber the serial-number
            // observer sends to payment.
            val backNumber = if (isManyColors) -1 else shapeBackColorOption
            showBaseProgressBar()
            // The response arrives through the shapeSerialNumber observer, which hides the
            // progress bar and starts the payment screen.
            model.getShapeSerialNumber(
                    shapeImageKey,
                    shapeSpec!!.specId,
                    backNumber
            )
        }
    }

    override fun onPause() {
        // Closes any open colour preview whenever the activity pauses, including when the payment
        // screen starts.
        dialogShapeImagePreview?.dismiss()
        super.onPause()
    }
}
