/*
 * Shows the outcome of an ID photo check and offers to check another photo or share. The presenter
 * is created in initEvent, reads the launching intent right away, and receives the result-button
 * and load-more taps. reloadView and showShareDialog are the view calls it can make back. A photo
 * picked in another activity returns in onActivityResult, is size-checked, and its path goes to
 * the presenter's checkPhotoTask. The share dialog is built in initUI, and onStop unsubscribes the
 * presenter.
 */
package com.cymezo.IDPhotoVerify.main

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.KeyEvent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.cymezo.IDPhotoVerify.R
import com.cymezo.IDPhotoVerify.base.BaseActivity
import com.cymezo.IDPhotoVerify.http.detectionRequestCode
import com.cymezo.IDPhotoVerify.tool.FileUtils
import com.cymezo.IDPhotoVerify.util.BrowserQuery.AppInstallChecker
import com.cymezo.IDPhotoVerify.util.LogUtil
import com.cymezo.IDPhotoVerify.view.ShareDialog
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import java.io.File

class DetectionResultActivity : BaseActivity(), DetectionResultContract.IView {

    private lateinit var detectionResultPresenter: DetectionResultPresenter

    /**
     * Built in initUI. showShareDialog and the share callback both use it, so neither may run
     * before initUI.
     */
    private lateinit var shareDialog: ShareDialog


    override fun setPresenter(presenter: DetectionResultPresenter) {
    }

    override fun showShareDialog() {
        shareDialog.show()
    }

    /**
     * Only 0 means failure. Any other value, such as 1 or -1, takes the pass branch and sets the
     * pass image, text, text colour and button label.
     */
    override fun reloadView(result: Int) {
        if (result == 0) {
            findViewById<ImageView>(R.id.detection_result_img).setImageResource(R.mipmap.fail_img)
            findViewById<TextView>(R.id.detection_result_tv).text = "检测不通过，照片不合格"
            findViewById<TextView>(R.id.detection_result_tv).setTextColor(Color.parseColor("#ff4e72"))
            findViewById<Button>(R.id.detection_result_button).text = "去拍合格的证件照"
        } else {
            findViewById<ImageView>(R.id.detection_result_img).setImageResource(R.mipmap.pass_img)
            findViewById<TextView>(R.id.detection_result_tv).text = "检测通过，照片合格"
            findViewById<TextView>(R.id.detection_result_tv).setTextColor(Color.parseColor("#00c06d"))
            findViewById<Button>(R.id.detection_result_button).text = "继续检测另一张照片"
        }
    }


    override fun getView(): Int {
        return R.layout.main_detection_result
    }


    override fun initUI() {
        shareDialog = ShareDialog(this, object : ShareDialog.OnShareClickListener {
            override fun onClick() {
                // Without WeChat installed, the share is dropped with a toast and the dialog stays
                // open.
                if (!AppInstallChecker.isWechatInstalled(this@DetectionResultActivity)) {
                    LogUtil.showToast("请先安装微信！")
                    return
                }

                val thumb = UMImage(this@DetectionResultActivity, R.mipmap.logo)
                val web = UMWeb("http://www.share.example/mobile")
                web.setThumb(thumb)
                web.setDescription("证件照研究院App——全球证件照专业检测&拍摄平台")

                // The web page, with its logo thumbnail and description, is shared to WeChat
                // Moments. Only a successful result dismisses the dialog; a cancel shows a toast
                // and leaves it open.
                ShareAction(this@DetectionResultActivity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withText("证件照研究院").withMedia(web)
                        .setCallback(object : UMShareListener {
                            override fun onStart(share_media: SHARE_MEDIA) {}

                            override fun onResult(shareMedia: SHARE_MEDIA) {
                                shareDialog.dismiss()
                            }

                            override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {}

                            override fun onCancel(shareMedia: SHARE_MEDIA) {
                                LogUtil.showToast("取消了分享")
                            }
                        }).share()
            }
        })
        // The dialog is non-cancelable, so back presses and outside taps don't dismiss it by
        // themselves; the key listener below decides what back does.
        shareDialog.setCancelable(false)
        // the back key closes the whole screen while the dialog is shown
        shareDialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Only the first event of a press finishes the activity. Repeats from a held key
                // return false and are left to the dialog.
                if (event.repeatCount == 0) {
                    finish()
                    return@setOnKeyListener true
                }
            }
            false
        }
    }


    override fun initEvent() {
        // The presenter must exist before the listeners below and onActivityResult use it, and it
        // reads the intent data at once.
        DetectionResultPresenter(this).also { this@DetectionResultActivity.detectionResultPresenter = it }
        detectionResultPresenter.getIntentData()
        findViewById<Button>(R.id.detection_result_button).setOnClickListener { detectionResultPresenter.checkOrTake() }
        findViewById<TextView>(R.id.tv_load_more).setOnClickListener { detectionResultPresenter.loadMore() }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Failed or cancelled picks, null data and other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && data != null)
            if (requestCode == detectionRequestCode) {
                val selectedImage = data.data
                val file = File(FileUtils.getPathFromUri(selectedImage, this@DetectionResultActivity))
                // images over 10 MB are rejected
                if (file.length() > 1024 * 1024 * 10) {
                    LogUtil.showToast("图片文件过大，无法进行正常检测，请换其他相片")
                    return
                }
                // The check is strictly greater, so a file of exactly 10 × 1024 × 1024 =
                // 10,485,760 bytes still goes to the presenter.
                detectionResultPresenter.checkPhotoTask(file.absolutePath)
            }
    }

    override fun onStop() {
        super.onStop()
        detectionResultPresenter.unSubscribe()
    }

}
