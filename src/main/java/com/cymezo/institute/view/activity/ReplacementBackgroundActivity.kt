/*
 * Shows a photo on a choice of background colours and lets the user save one colour or all of
 * them. initUI checks the "path" extra, hides the colour bar and gives the file's bytes to the
 * presenter. The presenter answers with initData, or with serverError, which closes the screen.
 * Each of the six radio buttons stands for a fixed index into file_name_list, and showPhoto loads
 * that entry with Glide and records it in currentSelectPosition. Save opens a dialog whose answer
 * reaches selectedMultipleBackgroundColor, which calls goPay with either -1 or that index.
 */
package com.cymezo.institute.view.activity

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.cymezo.institute.R
import com.cymezo.institute.model.bean.apiV2.ReplaceBean
import com.cymezo.institute.util.DensityHelper
import com.cymezo.institute.util.StatusBarUtil
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.view.base.BaseActivity
import com.cymezo.institute.view.dialog.ReplaceBackgroundDialog
import com.cymezo.institute.view.dialog.open
import com.umeng.analytics.MobclickAgent
import java.io.File

class ReplacementBackgroundActivity : BaseActivity(), ReplacementBackgroundContract.IView,
    ReplaceBackgroundDialog.DialogMultipleBackgroundColorCallBack {
    /**
     * Set only by initData, so it stays null until the presenter has answered. The colour bar
     * stays GONE from initUI until showPhoto makes it visible.
     */
    private var mResult: ReplaceBean.Result? = null
    /**
     * Index into file_name_list of the photo on screen. It starts at 0 and changes only after
     * showPhoto's range check passes.
     */
    private var currentSelectPosition = 0
    private lateinit var replacementBackgroundPresenter: ReplacementBackgroundPresenter
    /**
     * Read from the "path" extra in initUI and used again there to read the file's bytes.
     */
    private var filePath: String? = null

    /**
     * 弹出保存/购买背景色的对话框
     */
    private fun previewDialog() {
        // The analytics event is sent on each tap of save, even if the dialog is then closed
        // without a choice.
        MobclickAgent.onEvent(this, "B_change_save")
        val dialog = ReplaceBackgroundDialog(this)
        // With the activity as listener, the choice made in the dialog comes back through
        // selectedMultipleBackgroundColor.
        dialog.setClickListener(this)
        // 第一个参数使用默认值
        dialog.open(cancelable = false)
    }

    /**
     * Without a result there is nothing to preview, so the message is shown and the screen closes.
     */
    override fun serverError(text: String) {
        ToastUtil.showMessage(text)
        finish()
    }

    /**
     * 选择要显示的照片，并显示底部的颜色选择栏
     * @param position：表示要显示的图片
     */
    private fun showPhoto(position: Int) {
        // currentSelectPosition is updated only after this range check, so goPay receives the
        // index of a photo that exists. Both `!!` throw if called before initData has set mResult.
        if (position > mResult!!.file_name_list!!.size - 1) {
            // An out of range index changes nothing. For example, with four entries, rb_light_gray
            // asks for 4, which is greater than 3, so the previous photo and index remain.
            return
        }
        currentSelectPosition = position
        findViewById<LinearLayout>(R.id.rb_color_list).visibility = View.VISIBLE
        // In Glide the listener runs before the target. Returning true stops the bitmap or the
        // failure from reaching the SimpleTarget below.
        Glide.with(this).asBitmap().load(mResult!!.file_name_list!![position]).listener(object : RequestListener<Bitmap> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Bitmap>,
                isFirstResource: Boolean
            ): Boolean {
                // A failed load closes the whole screen rather than keeping the previous photo.
                ToastUtil.showError("加载图片失败！请稍候重试！")
                finish()
                return true
            }

            override fun onResourceReady(
                resource: Bitmap,
                model: Any,
                target: Target<Bitmap>,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                if (resource == null) {
                    ToastUtil.showError("加载图片失败！请稍候重试！")
                    finish()
                    return true
                }
                // Returning false lets Glide hand the bitmap on to the SimpleTarget.
                return false
            }
        }).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                val params = findViewById<ImageView>(R.id.iv_preview).layoutParams
                // A portrait image is fixed at 330dp high and its width is scaled to match. For
                // example, 600x800 with 330dp = 990px gives a width of 990 / (800/600) = 742px.
                // Any other image is fixed at 300dp wide: 800x600 with 300dp = 900px gives a
                // height of 675px.
                if (resource.height > resource.width) {
                    params.height = DensityHelper.dp2px(this@ReplacementBackgroundActivity, 330f)
                    params.width = (params.height / (resource.height.toFloat() / resource.width.toFloat())).toInt()
                } else {
                    params.width = DensityHelper.dp2px(this@ReplacementBackgroundActivity, 300f)
                    params.height = (params.width * (resource.height.toFloat() / resource.width.toFloat())).toInt()
                }
                // Setting layoutParams again makes the view lay itself out with the new size.
                findViewById<ImageView>(R.id.iv_preview).layoutParams = params
                findViewById<ImageView>(R.id.iv_preview).setImageBitmap(resource)
            }
        }
        )
    }

    /**
     * Reached once the presenter has a result for the uploaded file. The first photo goes with
     * blue, so rb_blue is checked to match index 0.
     */
    override fun initData(result: ReplaceBean.Result) {
        this.mResult = result
        findViewById<TextView>(R.id.tv_save).visibility = View.VISIBLE
        showPhoto(0)
        findViewById<RadioButton>(R.id.rb_blue).isChecked = true
    }

    /**
     * Each colour handler shows a fixed index (blue 0, white 1, red 2, dark blue 3, light gray 4,
     * light blue 5). It checks its own button and clears the other five by hand, so only one stays
     * checked.
     */
    override fun initEvent() {
        // Opens SearchActivity with the extra search_switch set to 1.
        findViewById<ImageView>(R.id.iv_take).setOnClickListener {
            val intent = Intent(this@ReplacementBackgroundActivity, SearchActivity::class.java)
            intent.putExtra("search_switch", 1)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            previewDialog()
        }
        findViewById<RadioButton>(R.id.rb_blue).setOnClickListener {
            showPhoto(0)
            findViewById<RadioButton>(R.id.rb_blue).isChecked = true
            findViewById<RadioButton>(R.id.rb_white).isChecked = false
            findViewById<RadioButton>(R.id.rb_red).isChecked = false
            findViewById<RadioButton>(R.id.rb_dark_blue).isChecked = false
            findViewById<RadioButton>(R.id.rb_light_gray).isChecked = false
            findViewById<RadioButton>(R.id.rb_light_blue).isChecked = false

        }
        findViewById<RadioButton>(R.id.rb_white).setOnClickListener {
            showPhoto(1)
            findViewById<RadioButton>(R.id.rb_blue).isChecked = false
            findViewById<RadioButton>(R.id.rb_white).isChecked = true
            findViewById<RadioButton>(R.id.rb_red).isChecked = false
            findViewById<RadioButton>(R.id.rb_dark_blue).isChecked = false
            findViewById<RadioButton>(R.id.rb_light_gray).isChecked = false
            findViewById<RadioButton>(R.id.rb_light_blue).isChecked = false
        }
        findViewById<RadioButton>(R.id.rb_red).setOnClickListener {
            showPhoto(2)
            findViewById<RadioButton>(R.id.rb_blue).isChecked = false
            findViewById<RadioButton>(R.id.rb_white).isChecked = false
            findViewById<RadioButton>(R.id.rb_red).isChecked = true
            findViewById<RadioButton>(R.id.rb_dark_blue).isChecked = false
            findViewById<RadioButton>(R.id.rb_light_gray).isChecked = false
            findViewById<RadioButton>(R.id.rb_light_blue).isChecked = false
        }
        findViewById<RadioButton>(R.id.rb_dark_blue).setOnClickListener {
            showPhoto(3)
            findViewById<RadioButton>(R.id.rb_blue).isChecked = false
            findViewById<RadioButton>(R.id.rb_white).isChecked = false
            findViewById<RadioButton>(R.id.rb_red).isChecked = false
            findViewById<RadioButton>(R.id.rb_dark_blue).isChecked = true
            findViewById<RadioButton>(R.id.rb_light_gray).isChecked = false
            findViewById<RadioButton>(R.id.rb_light_blue).isChecked = false
        }
        findViewById<RadioButton>(R.id.rb_light_gray).setOnClickListener {
            showPhoto(4)
            findViewById<RadioButton>(R.id.rb_blue).isChecked = false
            findViewById<RadioButton>(R.id.rb_white).isChecked = false
            findViewById<RadioButton>(R.id.rb_red).isChecked = false
            findViewById<RadioButton>(R.id.rb_dark_blue).isChecked = false
            findViewById<RadioButton>(R.id.rb_light_gray).isChecked = true
            findViewById<RadioButton>(R.id.rb_light_blue).isChecked = false
        }
        findViewById<RadioButton>(R.id.rb_light_blue).setOnClickListener {
            showPhoto(5)
            findViewById<RadioButton>(R.id.rb_blue).isChecked = false
            findViewById<RadioButton>(R.id.rb_white).isChecked = false
            findViewById<RadioButton>(R.id.rb_red).isChecked = false
            findViewById<RadioButton>(R.id.rb_dark_blue).isChecked = false
            findViewById<RadioButton>(R.id.rb_light_gray).isChecked = false
            findViewById<RadioButton>(R.id.rb_light_blue).isChecked = true
        }
    }

    /**
     * Both checks call finish and return before the presenter exists. For that reason onDestroy
     * tests isInitialized first.
     */
    override fun initUI() {
        filePath = intent.getStringExtra("path")
        if (filePath.isNullOrBlank()) {
            ToastUtil.showError(getString(R.string.app_data_error))
            finish()
            return
        }
        // filePath cannot be null here after the blank check; the let only narrows the type.
        filePath?.let {
            val file = File(it)
            if (!file.exists()) {
                ToastUtil.showError(getString(R.string.camera_activity_null_data_photo))
                finish()
                return
            }
        }
        // Hidden until showPhoto has a result to show.
        findViewById<LinearLayout>(R.id.rb_color_list).visibility = View.GONE
        StatusBarUtil.setStatusBarColor(this, R.color.itemOrderListBackground)
        replacementBackgroundPresenter = ReplacementBackgroundPresenter(this)
        // The whole file is read into memory and passed to getUploadAddress. The answer arrives
        // later through initData or serverError.
        val bytes = File(filePath).readBytes()
        replacementBackgroundPresenter.getUploadAddress(this, bytes)
    }

    /**
     * The presenter is not set if initUI returned early, so it is unsubscribed only when it was
     * created.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Presenter subscriptions are released when the activity is destroyed.
        if (::replacementBackgroundPresenter.isInitialized) replacementBackgroundPresenter.unSubscribe()
    }

    /**
     * The presenter is built directly in initUI, so the one passed in here is not stored.
     */
    override fun setPresenter(presenter: ReplacementBackgroundContract.Presenter) {
    }

    override fun getView(): Int {
        return R.layout.activity_preview_change_background
    }

    /**
     * The presenter's progress requests go to the base activity's progress bar.
     */
    override fun showDialog() {
        showBaseProgressBar()
    }

    override fun dismissDialog() {
        dismissBaseProgressBar()
    }

    /**
     * true asks goPay for every colour with -1; false passes the index of the photo now on screen.
     */
    override fun selectedMultipleBackgroundColor(multipleBackgroundColor: Boolean) {
        if (multipleBackgroundColor) {
            replacementBackgroundPresenter.goPay(-1)
        } else if (!multipleBackgroundColor) {
            replacementBackgroundPresenter.goPay(currentSelectPosition)
        }
    }
}
