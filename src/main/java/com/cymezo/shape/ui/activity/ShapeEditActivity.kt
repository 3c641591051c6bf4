/*
 * Lets the user edit a portrait received through the intent by choosing a spec and a background,
 * then passes those choices to ShapeSaveActivity. initUI reads the portrait, registers observers
 * on the view model's LiveData, and then starts both list fetches. The background result loads the
 * chosen background bitmap, and showImage draws it together with the portrait. When a dialog is
 * requested while its list is still empty, the list is fetched again and a loading flag is set, so
 * that the observer opens the dialog once data arrives.
 */
package com.cymezo.shape.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.widget.ImageView

import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.cymezo.institute.R
import com.cymezo.institute.model.bean.apiV2.handling
import com.cymezo.institute.util.StatusBarUtil
import com.cymezo.institute.util.isTrue
import com.cymezo.institute.util.ifTrueElse
import com.cymezo.institute.util.BitmapUtil
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.util.DensityHelper
import com.cymezo.institute.view.base.BaseActivity
import com.cymezo.shape.network.ShapeInjectorUtil
import com.cymezo.shape.network.bean.RpShapeImage
import com.cymezo.shape.network.bean.ShapeBackgroundBean
import com.cymezo.shape.network.bean.ShapeSpecBean
import com.cymezo.shape.ui.uiModel.ShapeEditViewModel
import com.cymezo.shape.uiComponent.customView.RoundedDrawable
import com.cymezo.shape.uiComponent.dialog.DialogShapeSelectList
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_shape_edit.*

import java.io.Serializable

class ShapeEditActivity : BaseActivity() {

    /**
     * Set to true when the spec dialog is requested before the spec list has loaded; the spec
     * observer then opens the dialog when a result arrives.
     */
    private var loadingSpec = false

    private var loadingBackColor = false

    /**
     * Stays null until the first background image loads; while it is null, showImage draws the
     * portrait without a background.
     */
    private var backColorBitmap: Bitmap? = null

    internal var shapeImage: RpShapeImage.ShapeImageBean? = null

    //选择的形象照背景色
    internal var shapeBackColorOption = 0

    //背景色和规格列表
    internal var shapeBackColorList = mutableListOf<ShapeBackgroundBean>()

    internal var shapeSpecList = mutableListOf<ShapeSpecBean>()

    //选择的规格
    internal var shapeSpecOption = 0

    internal var shapeSpecDialog: DialogShapeSelectList<ShapeSpecBean>? = null

    internal var shapeBackgroundDialog: DialogShapeSelectList<ShapeBackgroundBean>? = null

    internal val model: ShapeEditViewModel by lazy { ShapeInjectorUtil.getShapeEditVMFactory(this) }

    override fun initUI() {
        StatusBarUtil.setColor(this, R.color.shapePrimaryColor)
        StatusBarUtil.setNavigationBarColor(this, R.color.shapeEditBackColor)

        // The portrait must arrive as a serializable extra under "shapeImage"; if it is missing,
        // the activity finishes and an error toast is shown.
        shapeImage = intent.getSerializableExtra("shapeImage") as? RpShapeImage.ShapeImageBean
        if (shapeImage == null) {
            finish()
            ToastUtil.REPORTError("数据加载异常！")
        }

        // Observers are attached before the fetches are started.
        handlingHttpData()
        model.getShapeSpec()
        model.getShapeBackground()
    }

    private fun handlingHttpData() {
        model.shapeBackground.observe(this, Observer { rp ->
            rp.handling({
                shapeBackColorList.clear()
                // On success the result is assumed to be non-null and replaces the whole list.
                shapeBackColorList.addAll(rp.result!!)
                showBackColorImage()
                loadingBackColor.isTrue {
                    showBackgroundDialog()
                }
            }, {
                // A failed background fetch still draws the bare portrait.
                showImage()
                ToastUtil.REPORTError("获取形象照背景色异常！")
            })
        })

        model.shapeSpec.observe(this, Observer { rp ->
            rp.handling({
                shapeSpecList.clear()
                shapeSpecList.addAll(rp.result!!)
                loadingSpec.isTrue {
                    showSpecDialog()
                }
            }, "获取形象照规格异常！")
        })

        model.shapeImage.observe(this, Observer { rp ->
            rp.handling({
                // Replaces the current portrait with a copy of the returned one, then redraws it.
                shapeImage = rp.result!!.copy()
                showImage()
            }, {
                dismissBaseProgressBar()
                ShapeImageErrorToast(rp)()
            })
        })
    }

    /**
     * 正在改变背景颜色
     */
    internal fun showBackColorImage() {
        // Loads the background at the selected index; for example, option 2 loads the third
        // entry's url.
        Glide.with(this)
            .asBitmap()
            .load(shapeBackColorList[shapeBackColorOption].url)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    backColorBitmap = resource
                    shape_back_color.setImageDrawable(RoundedDrawable(resource, DensityHelper.dp2px(this@ShapeEditActivity, 2), 15))
                    showImage()
                }

            })
        // Draws the portrait at once; the target above redraws it when the background bitmap is
        // ready.
        showImage()
    }

    /**
     * 背景色对话框
     */
    private fun showBackgroundDialog() {
        shapeBackColorList.isEmpty().ifTrueElse(
            {
                model.getShapeBackground()
                loadingBackColor = true
            },
            ShowBackgroundDialogAction(this)
        )
    }

    private fun showImage() {
        // The memory cache is skipped, so every call decodes the portrait again instead of reusing
        // an in-memory bitmap.
        Glide.with(this).asBitmap().load(shapeImage!!.posePic)
            .skipMemoryCache(true).into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    var bitmap = resource
                    if (backColorBitmap != null) {
                        bitmap = BitmapUtil.overlay(resource, backColorBitmap!!)
                    }
                    // The progress bar is dismissed only once a finished image is ready to
                    // display.
                    dismissBaseProgressBar()
                    findViewById<ImageView>(R.id.shape_image).setImageBitmap(bitmap)
                }

            })
    }

    /**
     * 证件照规格对话框
     */
    private fun showSpecDialog() {
        // With an empty list, the click triggers a fetch instead of opening the dialog.
        shapeSpecList.isEmpty().ifTrueElse(
            {
                model.getShapeSpec()
                loadingSpec = true
            },
            // Picking a spec shows it ("已选 …") and has the portrait made again for it.
            ShowSpecDialogAction(this)
        )
    }

    override fun getView(): Int {
        return R.layout.activity_shape_edit
    }

    override fun initEvent() {
        select_shape_spec.setOnClickListener {
            MobclickAgent.onEvent(this, "B_model_size")
            showSpecDialog()
        }

        select_shape_back_color.setOnClickListener {
            MobclickAgent.onEvent(this, "B_model_color")
            showBackgroundDialog()
        }

        shape_edit_save.setOnClickListener {
            MobclickAgent.onEvent(this, "B_model_save")
            // The spec at shapeSpecOption is read below, so saving needs a loaded list; if it is
            // empty, this starts a fetch instead.
            if (shapeSpecList.isEmpty()) {
                showSpecDialog()
                return@setOnClickListener
            }
            val colorList = arrayListOf<String>()
            // Only the background urls are passed on, together with the selected index into them.
            shapeBackColorList.forEach { colorList.add(it.url) }

            val intent = Intent(this, ShapeSaveActivity::class.java)
            intent.putExtra("shapeBackColorOption", shapeBackColorOption)
            intent.putExtra("colorList", colorList)
            intent.putExtra("shapeImage", shapeImage)
            intent.putExtra("shapeSpec", shapeSpecList[shapeSpecOption] as Serializable)
            startActivity(intent)
        }

        // The base class's events are set up after this screen's click listeners.
        super.initEvent()
    }

    override fun onPause() {
        // Open selection dialogs are closed whenever the activity pauses.
        shapeSpecDialog?.dismiss()
        shapeBackgroundDialog?.dismiss()
        super.onPause()
    }
}
