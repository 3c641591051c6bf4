/*
 * Shows the finished ID photo and three bottom popups (extract code, save to gallery, send by
 * email) that dim the screen while open, and hands every user action to ExtractPicPresenter, which
 * answers through the IView methods here. Each popup is built on its first click and then reused,
 * and a matching open flag is set when it is shown and cleared by its own dismiss listener.
 * dismissPop relies on those flags. initUI must run before any popup click, because the popup
 * widths come from the metrics it fills. initEvent creates the presenter, so the lifecycle and
 * back-key forwards depend on it having run.
 */
package com.cymezo.IDPhotoVerify.main

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.transition.Transition
import com.cymezo.IDPhotoVerify.R
import com.cymezo.IDPhotoVerify.base.BaseActivity
import com.cymezo.IDPhotoVerify.main.dialog.CustomDialog
import com.cymezo.IDPhotoVerify.model.CountClick
import com.cymezo.IDPhotoVerify.util.DisplayUtil
import com.cymezo.IDPhotoVerify.util.ToastUtil
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.UMShareAPI
import kotlinx.android.synthetic.main.activity_extract_pic.*
import java.util.regex.Pattern

class ExtractPicActivity : BaseActivity(), ExtractPicContract.IView {
    private lateinit var extractPicPresenter: ExtractPicPresenter

    /**
     * Screen size in pixels, filled in initUI; the popup click handlers dereference it with !!, so
     * they need initUI to have run first.
     */
    private var metrics: DisplayMetrics? = null
    private var downloadPop: DownloadPop? = null
    private var galleryPop: GalleryPop? = null
    private var emailPop: EmailPop? = null

    /**
     * Each flag is true only after its popup has been created and shown, which is what lets
     * dismissPop use !! on the matching popup.
     */
    private var downloadPopOpen = false
    private var emailPopOpen = false
    private var galleryPopOpen = false

    /**
     * Passes every activity result on to the Umeng share SDK as well as to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun showCustomDialog() {
        CustomDialog.newInstance("提示",
        "证件照已保存！ 请在手机「文件管理」下找到「证件照研究院」的文件夹，查找证件照哦~",8).
        show(supportFragmentManager, "save_tip")
    }

    /**
     * Only changes the progress dialog's text; showing it is left to showProgressDialog.
     */
    override fun showDownloadingDialog(text: String) {
        setBaseProgressDialogText(text)
    }

    override fun getView(): Int = R.layout.activity_extract_pic

    override fun setPresenter(presenter: ExtractPicPresenter) {
    }

    override fun initUI() {
        // 设置进度加载不可被取消
        setBaseProgressDialogCancelable(false)
        // Because the progress dialog can't be cancelled, back is handled here. Only an event with
        // repeatCount 0 dismisses it, closes any popup and finishes the activity, and returning
        // true consumes that key. Every other key falls through to false.
        progressDialog.setOnKeyListener { dialog, keyCode, event ->
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    if (event.repeatCount == 0) {
                        //按下的如果是BACK，同时没有重复
                        this@ExtractPicActivity.dismissBaseProgress()
                        this@ExtractPicActivity.dismissPop()
                        this@ExtractPicActivity.finish()
                        return@setOnKeyListener true
                    }
                }
            }
            false
        }
        metrics = DisplayMetrics()
        // widthPixels from here makes each popup span the full screen width.
        window.windowManager.defaultDisplay.getMetrics(metrics)
    }

    @SuppressLint("InflateParams")
    override fun initEvent() {
        // 客服电话按钮
        extractPicPresenter = ExtractPicPresenter(this@ExtractPicActivity)
        tv_extract_contact_us.setOnClickListener({
            extractPicPresenter.contactUs()
        })
        extractPicPresenter.start()
        tv_re_take.setOnClickListener({
            setBaseProgressDialogText("加载中...")
            // The loading text is set first so the presenter's progress dialog shows it while the
            // retake runs.
            extractPicPresenter.reTake()
        })
        extract_download.setOnClickListener({
            // Built once and reused. The height is 200dp converted to pixels, so it keeps the same
            // physical size on every screen density.
            if (downloadPop == null) {
                val customView = LayoutInflater.from(this).inflate(R.layout.activity_extract_download, null)
                val width = metrics!!.widthPixels
                val height = DisplayUtil.dp2px(this, 200)
                downloadPop = DownloadPop(customView, width, height, true, this)
            }
            // Dismissing must come before dimming. PopupWindow.dismiss runs the dismiss listener,
            // which resets alpha to 1, so calling it afterwards would undo setBackgroundAlpha.
            dismissPop()
            setBackgroundAlpha()
            // showAtLocation takes only the window token from its anchor. With Gravity.BOTTOM and
            // zero offsets, the popup sits at the bottom of the window whichever view is passed.
            downloadPop!!.showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)
            downloadPopOpen = true
            // The presenter replies through showDownloadPop, which uses downloadPop with !!; the
            // popup is guaranteed to exist because it is created above.
            extractPicPresenter.requestExtractCode()
        })
        extract_gallery.setOnClickListener({
            if (galleryPop == null) {
                val customView = LayoutInflater.from(this).inflate(R.layout.activity_extract_gallery, null)
                val width = metrics!!.widthPixels
                val height = DisplayUtil.dp2px(this, 130)
                galleryPop = GalleryPop(customView, width, height, true, this)
            }
            dismissPop()
            setBackgroundAlpha()
            galleryPop!!.showAtLocation(it, Gravity.BOTTOM, 0, 0)
            galleryPopOpen = true
        })
        extract_email.setOnClickListener({
            if (emailPop == null) {
                val customView = LayoutInflater.from(this).inflate(R.layout.activity_extract_email, null)
                val width = metrics!!.widthPixels
                val height = DisplayUtil.dp2px(this, 192)
                emailPop = EmailPop(customView, width, height, true, this)
            }
            dismissPop()
            setBackgroundAlpha()
            emailPop!!.showAtLocation(it, Gravity.BOTTOM, 0, 0)
            emailPopOpen = true
        })
    }

    override fun onStop() {
        super.onStop()
        extractPicPresenter.onStop()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        extractPicPresenter.onBackPressed()
    }

    /**
     * Fades the whole activity window to 30% opacity while a popup is open. Each popup's dismiss
     * listener sets it back to 1f.
     */
    private fun setBackgroundAlpha() {
        val lp = window.attributes
        lp.alpha = 0.3f
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.attributes = lp
    }

    /**
     * A flag that is still true marks a popup that is showing. Dismissing it runs its listener,
     * which clears that flag.
     */
    override fun dismissPop() {
        if (emailPopOpen) {
            emailPop!!.dismiss()
        }
        if (galleryPopOpen) {
            galleryPop!!.dismiss()
        }
        if (downloadPopOpen) {
            downloadPop!!.dismiss()
        }
    }

    /**
     * Full-width bottom sheet showing the extract code the presenter fetched, with a button that
     * logs an analytics event and asks the presenter to copy the code.
     */
    private inner class DownloadPop(contentView: View, width: Int, height: Int, focusable: Boolean, activity: Activity)
        : PopupWindow(contentView, width, height, focusable) {
        private val code: TextView

        init {
            // 点击外部可以取消PopupWindow显示
            setBackgroundDrawable(BitmapDrawable())
            // The listener is attached here so that every way the popup can close, including an
            // outside touch, restores the window alpha and clears downloadPopOpen.
            popOutShadow(this, activity)
            code = contentView.findViewById<View>(R.id.tv_extract_code) as TextView
            contentView.findViewById<View>(R.id.btn_copy_code).setOnClickListener({
                MobclickAgent.onEvent(this@ExtractPicActivity, CountClick.completesave.key)
                extractPicPresenter.copyExtractCode()
            })
        }

        private fun popOutShadow(popupWindow: PopupWindow, activity: Activity) {
            // 设置背景透明度
            popupWindow.setOnDismissListener {
                val lp = activity.window.attributes
                lp.alpha = 1f
                activity.window.attributes = lp
                downloadPopOpen = false
            }
        }

        /**
         * TextUtils.isEmpty is true for both null and "", so either one shows the placeholder
         * instead of a blank field.
         */
        internal fun showCode(text: String) {
            if (TextUtils.isEmpty(text))
                code.text = ("未获取提取码")
            else
                code.text = (text)
        }
    }

    /**
     * Bottom sheet whose single button logs the savealbum event and asks the presenter to save the
     * photo to the gallery.
     */
    private inner class GalleryPop(contentView: View, width: Int, height: Int, focusable: Boolean, activity: Activity)
        : PopupWindow(contentView, width, height, focusable) {

        init {
            setBackgroundDrawable(BitmapDrawable())
            contentView.findViewById<View>(R.id.btn_save_gallery).setOnClickListener({
                MobclickAgent.onEvent(this@ExtractPicActivity, CountClick.savealbum.key)
                extractPicPresenter.saveToGallery()
            })
            popOutShadow(this, activity)
        }

        private fun popOutShadow(popupWindow: PopupWindow, activity: Activity) {
            // 设置背景透明度
            popupWindow.setOnDismissListener {
                val lp = activity.window.attributes
                lp.alpha = 1f
                activity.window.attributes = lp
                galleryPopOpen = false
            }
        }
    }

    /**
     * Bottom sheet holding an email field. The sheet is its own click listener for the send
     * button.
     */
    private inner class EmailPop(contentView: View, width: Int, height: Int, focusable: Boolean, activity: Activity)
        : PopupWindow(contentView, width, height, focusable),
        View.OnClickListener {
        private val editText: EditText

        init {
            setBackgroundDrawable(BitmapDrawable())
            // ADJUST_RESIZE makes the popup shrink above the soft keyboard, so the keyboard does
            // not cover the input field.
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            popOutShadow(this, activity)
            editText = contentView.findViewById<View>(R.id.et_email_input) as EditText
            contentView.findViewById<View>(R.id.btn_send_email).setOnClickListener(this)
        }

        private fun popOutShadow(popupWindow: PopupWindow, activity: Activity) {
            // 设置背景透明度
            popupWindow.setOnDismissListener {
                val lp = activity.window.attributes
                lp.alpha = 1f
                activity.window.attributes = lp
                emailPopOpen = false
            }
        }

        /**
         * An empty field is reported first, then a failed pattern check; only input that passes
         * both reaches the presenter. find() accepts a match anywhere in the text, so how much of
         * the address is checked depends on whether the resource pattern anchors itself.
         */
        override fun onClick(v: View) {
            val email = editText.text.toString()
            if (TextUtils.isEmpty(email)) {
                ToastUtil.showToast("请先输入您的邮箱")
            } else if (!Pattern.compile(getString(R.string.email_pattern)).matcher(email).find()) {
                ToastUtil.showToast("请输入合法的邮箱号")
            } else {
                extractPicPresenter.sendEmail(email)
            }
        }
    }

    override fun showPhoneNumber(number: String) {
        tv_extract_contact_us.text = String.format("如有问题请联系：%s", number)
    }

    /**
     * Requires the download popup to exist, which holds because the presenter is asked for the
     * code only from the download click.
     */
    override fun showDownloadPop(extractCode: String) {
        downloadPop!!.showCode(extractCode)
    }

    /**
     * Keeps the view's layout height and derives the width from the bitmap's aspect ratio. For
     * example, a 600x800 bitmap with a height of 400 gives a width of 600/800*400 = 300. The
     * height is used as a pixel value, so the layout has to give it a fixed size.
     */
    override fun showPrintImage(url: Uri) {
        Glide.with(this).asBitmap()//强制作为Bitmap加载
                .load(url)
                .fitCenter()
                .into(object : com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        if (resource != null) {
                            val layoutParams = extract_image.layoutParams
                            val width = layoutParams.height
                            layoutParams.width = (resource.width.toFloat() / resource.height * width).toInt()
                            extract_image.layoutParams = layoutParams
                            extract_image.setImageBitmap(resource)
                        }
                    }
                })
    }

    override fun displayPrintView() {
        extract_composing_image.visibility = View.VISIBLE
    }

    override fun hidePrintView() {
        extract_composing_image.visibility = View.GONE
    }

    /**
     * Makes the composing view visible before loading, then decodes at most 300x300 with no
     * animation.
     */
    override fun showElectronicImage(url: Uri) {
        displayPrintView()
        Glide.with(this).asBitmap()//强制作为Bitmap加载
                .load(url)
                .override(300, 300)
                .dontAnimate()
                .into(object : com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        if (resource != null) {
                            val layoutParams = extract_composing_image.layoutParams
                            val width = layoutParams.width
                            // Here the width is fixed and the height is derived instead. A 300x400
                            // bitmap in a view 240 wide gets a height of round(400*240/300) = 320.
                            layoutParams.height = Math.round(resource.height * width.toFloat() / resource.width)
                            extract_composing_image.layoutParams = layoutParams
                            extract_composing_image.setImageBitmap(resource)
                        }
                    }

                })
    }

    /**
     * Thin wrappers so the presenter can drive the base activity's progress dialog through the
     * view contract.
     */
    override fun showProgressDialog() {
        showBaseProgress()
    }

    override fun hideProgressDialog() {
        dismissBaseProgress()
    }

}
