/*
 * Shows a photo in either its beautified or plain form, both loaded from local storage, and lets a
 * switch choose which one is used. Save or print then runs a chain of three requests: fetch an
 * upload address, upload the chosen bitmap there, then post a smudge request with the spec and
 * image keys. When the smudge request succeeds, the payment screen opens for save and the
 * composing screen opens for print. The switch writes `upBitmap` and the upload reads it. Every
 * request goes into `mCompositeDisposable`, and the progress dialog created in `initEvent` stays
 * up across the chain until a step fails or the last one succeeds.
 */
package com.cymezo.idPhotoVerify.doodle

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.view.KeyEvent
import android.widget.Button
import android.widget.ImageView

import com.google.gson.Gson
import com.cymezo.IDPhotoVerify.R
import com.cymezo.IDPhotoVerify.base.BaseActivity
import com.cymezo.IDPhotoVerify.http.HttpFactory
import com.cymezo.IDPhotoVerify.main.ComposingActivity
import com.cymezo.idPhotoVerify.main.PaymentActivity
import com.cymezo.institute.model.CountClick
import com.cymezo.IDPhotoVerify.model.bean.SmudgeRequestBean
import com.cymezo.IDPhotoVerify.util.BitmapCompressor
import com.cymezo.IDPhotoVerify.util.ImageStore
import com.cymezo.IDPhotoVerify.util.LogUtil
import com.cymezo.IDPhotoVerify.view.toggle.LabeledSwitch
import com.cymezo.IDPhotoVerify.view.toggle.interfaces.OnToggledListener
import com.umeng.analytics.MobclickAgent

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_beauty.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

class BeautyActivity : BaseActivity() {

    private var dialog: ProgressDialog? = null
    /**
     * Bitmap that will be uploaded; it starts as the beauty image and is replaced on each toggle
     * of the switch.
     */
    private var upBitmap: Bitmap? = null
    private var mSpecId: String? = null
    private var mImageKey: String? = null
    /**
     * Set from the "isPrint" extra (false when absent); it decides whether the print button starts
     * the chain or only shows a toast.
     */
    private var mIsPrint = false
    private var mSpecName: String? = null

    override fun initUI() {
        mImageKey = intent.getStringExtra("imageKey")
        mSpecId = intent.getStringExtra("specId")
        mIsPrint = intent.getBooleanExtra("isPrint", false)
        mSpecName = intent.getStringExtra("specName")

        // Both bitmaps are decoded once here and captured by the toggle listener, so switching
        // reuses them rather than reading the files again.
        val pathBeauty = ImageStore(this).getBeautyPath()
        val pathOriginal = ImageStore(this).getOriginalPath()
        val beautyBitmap = DoodleImageUtils.getBitmap(pathBeauty)
        val plainBitmap = DoodleImageUtils.getBitmap(pathOriginal)
        findViewById<ImageView>(R.id.iv_preview).setImageBitmap(beautyBitmap)
        upBitmap = beautyBitmap
        // Turning the switch on matches the preview already set to the beauty bitmap and the
        // initial value of `upBitmap`.
        findViewById<LabeledSwitch>(R.id.sw_beauty).isOn = true
        findViewById<LabeledSwitch>(R.id.sw_beauty).setOnToggledListener(object : OnToggledListener {
            override fun onSwitched(label: LabeledSwitch, isOn: Boolean) {
                upBitmap = if (isOn) {
                    findViewById<ImageView>(R.id.iv_preview).setImageBitmap(beautyBitmap)
                    beautyBitmap
                } else {
                    findViewById<ImageView>(R.id.iv_preview).setImageBitmap(plainBitmap)
                    plainBitmap
                }
            }
        })

        findViewById<Button>(R.id.bt_save).setOnClickListener {
            // The argument is the target: 0 leads to payment after the smudge step, and 1 leads to
            // composing.
            getUploadAddress(0)
        }

        findViewById<Button>(R.id.bt_print).setOnClickListener {
            if (mIsPrint) getUploadAddress(1)
            else LogUtil.showToast("此规格暂不支持冲印！")
        }
    }

    override fun initEvent() {
        initDialog()
    }

    private fun initDialog() {
        dialog = ProgressDialog(this)
        dialog!!.setTitle(getString(R.string.dialog_title_local))
        dialog!!.setMessage("正在制作，请稍后...")
        dialog!!.setCancelable(false)
        // Pressing back closes the dialog and cancels the running requests
        dialog!!.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    dialog!!.dismiss()
                    mCompositeDisposable.clear()
                }
            }
            // Returning false leaves the key event unconsumed, so default dialog key handling
            // still runs.
            false
        }
    }


    private fun startDialog() {
        // `dialog` stays null until `initEvent` runs, and the `isShowing` check stops a second tap
        // from showing it again.
        if (dialog != null && !dialog!!.isShowing) {
            dialog!!.show()
        }
    }

    private fun dismissDialog() {
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
    }

    private fun getUploadAddress(target:Int) {
        startDialog()

        mCompositeDisposable.add(HttpFactory.requestUploadAddress(
            Consumer {
                // Success is judged by the `code` field of the response body, not by the HTTP
                // status; any other code ends the chain with a toast.
                val succeed = 200 == it.code
                if (succeed) {
                    // The returned key and URL are carried forward: the URL receives the upload,
                    // and the key becomes `ele_key` in the smudge request.
                    upOriginalImage(it.key, it.url,target)
                } else {
                    dismissDialog()
                    LogUtil.showToast("请求服务器失败,请稍后重试~~~${it.error}")
                }
            }, Consumer {
                dismissDialog()
                LogUtil.showToast("请求服务器失败---请稍后重试~~~")
            }
        ))
    }

    private fun upOriginalImage(key: String, url: String, target: Int) {
        val bytes = BitmapCompressor.compress(upBitmap!!, 0, 100)
        // A null media type means the body is sent as raw bytes with no content type of its own.
        val body = RequestBody.create(null, bytes)

        mCompositeDisposable.add(HttpFactory.uploadImage(
            url, body,
            Consumer {
                // A 200 passes directly, and any other status falls back to the `isSuccessful`
                // check. For example, 204 still proceeds while 404 shows the error toast.
                val flag = if (it.code() != 200) {
                    it.isSuccessful
                } else {
                    true
                }
                if (flag) {
                    LogUtil.log("发送成功")
                    makeSmudge(key, target)
                } else {
                    dismissDialog()
                    LogUtil.showToast("检测照片失败请稍后重试~~${it.errorBody()}")
                }
            },
            Consumer {
                dismissDialog()
                LogUtil.showToast("发送失败,请检查网络后重试")
            }
        ))
    }

    private fun makeSmudge(key: String, target: Int) {
        val smudgeRequestBean = SmudgeRequestBean()
        smudgeRequestBean.apply {
            // Requires the "specId" and "imageKey" extras to be present, and specId must parse as
            // an integer, or this throws before any request is made.
            spec_id = mSpecId!!.toInt()
            ele_key = key
            original_key = mImageKey!!
            // `is_fair` reflects the switch at this moment, the same state that chose which bitmap
            // was uploaded.
            is_fair = sw_beauty.isOn
        }
        val jsonStr = Gson().toJson(smudgeRequestBean)
        val body = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), jsonStr)

        mCompositeDisposable.add(HttpFactory.requestSmudge(
            body,
            Consumer {
                val succeed = 200 == it.code
                if (succeed) {
                    val result = it.result
                    dismissDialog()
                    // The dialog is dismissed before either screen opens, so it is not left
                    // showing behind the new activity.
                    if (target == 0) {
                        MobclickAgent.onEvent(this, CountClick.PayElePhoto.key)
                        val intent1 = Intent(this, PaymentActivity::class.java)
                        intent1.putExtra("fromWhere", "Preview")
                        intent1.putExtra("fee", result!!.fee)
                        intent1.putExtra("serialNumber", result.serial_number)
                        intent1.putExtra("isOn", sw_beauty.isOn)
                        intent1.putExtra("backNumber", 0)
                        intent1.putExtra("specId", mSpecId!!.toInt())
                        intent1.putExtra("isPrint", result.is_print)
                        intent1.putExtra("imgUrl", result.url)
                        // An empty string is passed when the result is not printable, so
                        // "composingUrl" is always present in the payment intent.
                        if (result.is_print) {
                            intent1.putExtra("composingUrl", result.url_print)
                        } else {
                            intent1.putExtra("composingUrl", "")
                        }
                        startActivity(intent1)
                    } else {
                        val intent = Intent(this, ComposingActivity::class.java)
                        intent.apply {
                            putExtra("specName", mSpecName)
                            putExtra("serialNumber", result!!.serial_number)
                            putExtra("composingUrl", result.url_print)
                            putExtra("isOn", sw_beauty.isOn)
                            putExtra("backNumber", 0)
                        }
                        startActivity(intent)
                    }
                } else {
                    dismissDialog()
                    LogUtil.showToast(it.error.toString())
                }
            },
            Consumer {
                dismissDialog()
                LogUtil.showToast("制作图片失败 请稍后重试~~~")
            }
        ))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unlike `clear()` in the back-key handler, `dispose()` also makes the container dispose
        // immediately any request added to it afterwards.
        mCompositeDisposable.dispose()
    }

    override fun getView(): Int {
        return R.layout.activity_beauty
    }

    /**
     * Declared last but initialized when the activity object is constructed, so it already exists
     * when `initUI` and the click handlers use it.
     */
    private val mCompositeDisposable = CompositeDisposable()
}
