/*
 * Lets the user pick a photo, shows it upright according to its EXIF rotation, and on save uploads
 * it through the view model so it can be resized to a chosen range in KB. Picking runs album,
 * which calls readPhoto, which sets the bitmap field. Saving runs modify, then model.upImage; the
 * upKey observer then calls model.modify with byte bounds. The result observer either queries the
 * order at once or opens the payment screen, whose return triggers the same query. A paid order
 * opens a SaveDialog for download or email, and the progress bar shown before each model call is
 * dismissed in the observers.
 */
package com.cymezo.institute.view.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.cymezo.gallery.Gallery
import com.cymezo.institute.R
import com.cymezo.institute.config.FairLevelPresets
import com.cymezo.institute.model.bean.apiV2.InfoOrderEle
import com.cymezo.institute.util.AppLogger
import com.cymezo.institute.util.EmailUtil
import com.cymezo.institute.util.ExifHelper
import com.cymezo.institute.util.GestureTouchListener
import com.cymezo.institute.util.PhotoDownloadTask
import com.cymezo.institute.util.bitmapToBytes
import com.cymezo.institute.util.handleResult
import com.cymezo.institute.util.launchScoped
import com.cymezo.institute.util.setCornerBackground
import com.cymezo.institute.view.base.BaseActivity
import com.cymezo.institute.view.dialog.SaveDialog
import com.cymezo.institute.view.model.ModifyFileSizeViewModel
import com.umeng.analytics.MobclickAgent
import java.io.File
import kotlinx.android.synthetic.main.activity_modify_file_size.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ModifyFileSizeActivity : BaseActivity() {

    /**
     * Lazy, so the ViewModel is looked up on first use, once the activity exists.
     */
    private val model by lazy {
        ViewModelProvider(this)[ModifyFileSizeViewModel::class.java]
    }

    /**
     * Set only by readPhoto after a successful decode; modify refuses to run while it is null.
     */
    private var bitmap: Bitmap? = null

    /**
     * The Gallery callback hands back the picked file; readPhoto suspends for IO, so it runs
     * inside a coroutine.
     */
    private fun album() {
        Gallery.with(this).start {
            launchScoped {
                readPhoto(File(it.path))
            }
        }
    }

    /**
     * Kept only on the payment branch, so that onActivityResult can query that order when the
     * payment screen returns.
     */
    private var orderId: String? = null

    private fun modify() = launchScoped {
        if (bitmap == null) {
            AppLogger.instance.showTip("请上传照片")
            return@launchScoped
        }

        // The input is rejected only if both fields are blank; a single bound is accepted, and the
        // other bound becomes null.
        if (etMin.text.isBlank() && etMax.text.isBlank()) {
            AppLogger.instance.showTip("请填写文件大小")
            return@launchScoped
        }

        try {
            // toIntOrNull turns non-numeric text into null, and a null bound skips its range
            // check.
            val min = etMin.text.toString().toIntOrNull()
            if (min != null && min < 5) {
                AppLogger.instance.showTip("文件大小最小值不可小于5KB")
                return@launchScoped
            }

            val max = etMax.text.toString().toIntOrNull()
            // Both bounds are in KB: the minimum is 5 and the maximum is 5120.
            if (max != null && max > 5120) {
                AppLogger.instance.showTip("文件大小最大值不可大于5120KB")
                return@launchScoped
            }
            // Dismissed by whichever observer fires next: result or error.
            showProgressBar()

            launchScoped {
                // The bitmap was checked for null at the top of modify.
                model.upImage(bitmap!!.bitmapToBytes())
            }
        } catch (e: Exception) {
        }
    }

    override fun getView() = R.layout.activity_modify_file_size

    override fun initUI() {


        etMin.setCornerBackground(corner = 13, colorStr = "#33FFFFFF")
        etMax.setCornerBackground(corner = 13, colorStr = "#33FFFFFF")

        ivPhoto.isClickable = true

        // Double tap on the preview picks another photo
        val gestureDetector = GestureDetector(ivPhoto.context, object :
            GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent): Boolean {
                album()
                return true
            }

        })

        ivPhoto.setOnTouchListener(GestureTouchListener(gestureDetector))

        layoutAdd.setOnClickListener {
            album()
        }

        btSave.setOnClickListener {
            MobclickAgent.onEvent(this,"size_export")
            modify()
        }

        model.upKey.observe(this){
            // Converts KB to bytes, so 20 becomes 20480; a blank field stays null inside the list.
            val minSize = etMin.text.toString().toIntOrNull()?.toLong()?.times(1024)
            val maxSize = etMax.text.toString().toIntOrNull()?.toLong()?.times(1024)
            model.modify(it, listOf(minSize,maxSize))
        }

        model.result.observe(this) {
            dismissProgressBar()
            handleResult(it, {
                // payment_state 1 means the order is queried directly; 2 means the user is sent to
                // pay first; any other value does nothing beyond dismissing progress.
                if (it.result!!.payment_state == 1) {
                    showProgressBar()
                    model.queryOrderInfo(it.result.order_id)
                } else if (it.result.payment_state == 2) {
                    this.orderId = it.result.order_id
                    val intent = Intent(this, PayEleOrderActivity::class.java).apply {
                        putExtra("orderId", it.result.order_id)
                        putExtra("fromWhere", "ModifyFileSize")
                        putExtra("fee", FairLevelPresets.getFee())
                    }

                    // Request code 1 is the one onActivityResult matches.
                    startActivityForResult(intent, 1)
                }
            }, {
                AppLogger.instance.showError(it)
            })
        }
        model.orderInfo.observe(this) {
            dismissProgressBar()
            handleResult(it, {
                // The dialog opens only when order_state is true; otherwise the progress bar is
                // simply dismissed.
                if (it.result!!.order_state) {
                    showSaveDialog(it.result!!)
                }
            }, {
                AppLogger.instance.showError(it)
            })

        }
        model.error.observe(this) {
            dismissProgressBar()
            AppLogger.instance.showError(it)
        }
    }

    private fun showSaveDialog(orderInfo: InfoOrderEle) {
        SaveDialog().apply {
            setMExtractionCode("")
            setClickListener(object : SaveDialog.SaveDialogListener {
                override fun savePhoto() {
                    MobclickAgent.onEvent(this@ModifyFileSizeActivity,"B_model_download")
                    // The download task reports its progress in this activity's own progress
                    // views.
                    PhotoDownloadTask(this@ModifyFileSizeActivity, orderInfo).apply {
                        setProgressView(layoutProgress,progressBar)
                        start()
                    }
                }

                override fun sendEmail(
                    mail: String,
                    mailTitle: String,
                    fileName: String,
                    content: String
                ) {
                    // The email is tied to the order through its id.
                    EmailUtil.instance.sendEmail(orderInfo.order_id,mail,mailTitle,fileName,content)
                }
            })


        }.show(supportFragmentManager, "saveDialog")


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The order is re-queried only for request 1 with RESULT_OK, and only if orderId was
        // stored on the payment branch.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (this.orderId != null) {
                showProgressBar()
                model.queryOrderInfo(orderId!!)
            }
        }
    }

    private suspend fun readPhoto(file: File) = withContext(Dispatchers.IO) {
        try {
            // Rotate the decoded image according to its EXIF orientation
            val exif = ExifHelper.instance.getRotateDegree(file)
            val matrix = Matrix()
            if (exif != 0) {
                matrix.setRotate(exif.toFloat())
            }
            val bitmap = BitmapFactory.decodeFile(file.path)
            // Applying the matrix swaps the sides for 90 or 270 degrees; for example, 4000x3000
            // becomes 3000x4000.
            val bitmap2 = Bitmap.createBitmap(
                bitmap,
                0,
                0,
                bitmap.width,
                bitmap.height,
                matrix,
                false
            )
            // View updates and the bitmap field are set on the main thread, after decoding on IO.
            withContext(Dispatchers.Main) {
                ivPhoto.visibility = View.VISIBLE
                layoutAdd.visibility = View.GONE
                tvTips.visibility = View.VISIBLE
                ivPhoto.setImageBitmap(bitmap2)
                this@ModifyFileSizeActivity.bitmap = bitmap2

            }
        } catch (e: Exception) {
            // Any failure while reading or decoding ends here, and the previously stored bitmap
            // and preview stay unchanged.
            AppLogger.instance.showError("读取失败，请更换图片")
        }
    }


}
