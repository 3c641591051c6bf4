/*
 * Displays the outcome of a photo check and lets the user act on it, implementing the contract's
 * IView callbacks for progress, the photo, the per-item results and the button label. initEvent
 * creates the presenter with this activity as its view, asks it to read the intent data and sends
 * button clicks to takeOrCheck. showImage loads a file from Config.BASE_FOLDER_NAME through Glide
 * as a bitmap and sizes the ImageView to the bitmap's aspect ratio. showDetailInfo turns seven
 * scores into pass or fail labels, and onStop unsubscribes the presenter.
 */
package com.cymezo.idPhotoVerify.main

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.cymezo.IDPhotoVerify.R
import com.cymezo.IDPhotoVerify.base.BaseActivity
import com.cymezo.IDPhotoVerify.config.Config
import com.cymezo.IDPhotoVerify.main.EnvironmentVerifyContract
import com.cymezo.IDPhotoVerify.main.EnvironmentVerifyPresenter
import com.cymezo.IDPhotoVerify.util.BitmapUtil
import java.io.File

class EnvironmentVerifyActivity : BaseActivity(), EnvironmentVerifyContract.IView {
    override fun initUI() {
    }

    private lateinit var environmentVerifyPresenter: EnvironmentVerifyPresenter

    override fun setPresenter(presenter: EnvironmentVerifyPresenter) {

    }

    override fun getView(): Int {
        return R.layout.activity_environment_verify
    }

    override fun showProgressDialog() {
        showBaseProgress()
    }

    override fun dismissProgressDialog() {
        dismissBaseProgress()
    }

    override fun showImage(fileName: String) {
        val path = "file://" + Config.BASE_FOLDER_NAME + File.separator + fileName
        val uri = Uri.parse(path)
        Glide.with(this).asBitmap().load(uri).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                val bitmap = resource ?: return
                val b = BitmapUtil.decodeSampleBitmap(bitmap, 2500, 2500)
                val iv = findViewById<ImageView>(R.id.env_image_view)
                val params = iv.layoutParams
                // Keeps the view's layout height and scales the width by the bitmap's aspect
                // ratio, so this relies on params.height being a fixed pixel size; a 1000x1500
                // bitmap in a 600px-high view gives 1000f / 1500 * 600 = 400px wide.
                params.width = (b.width.toFloat() / b.height * params.height).toInt()
                // Assigning layoutParams again makes the view request a new layout with the
                // changed width.
                findViewById<ImageView>(R.id.env_image_view).layoutParams = params
                findViewById<ImageView>(R.id.env_image_view).setImageBitmap(b)
            }
        })
    }

    /**
     * Reads indexes 0 to 6, so results needs at least seven entries. Each check passes only when
     * its score is strictly below its threshold: results[0] = 29 passes, 30 fails.
     */
    override fun showDetailInfo(results: IntArray) {
        //面部占比
        val faceTV = findViewById<TextView>(R.id.environment_verify_facial)
        controlTextView(faceTV, results[0] < 30)

        //视线倾斜角度
        val sightTV = findViewById<TextView>(R.id.environment_verify_sight)
        controlTextView(sightTV, results[1] < 35)

        //双眼倾斜角度
        val eyesTV = findViewById<TextView>(R.id.environment_verify_eyes)
        controlTextView(eyesTV, results[2] < 20)

        //双肩倾斜角度
        val shdTV = findViewById<TextView>(R.id.environment_verify_shoulder)
        controlTextView(shdTV, results[3] < 20)

        //脸部存在多余区域
        val abundantTV = findViewById<TextView>(R.id.environment_verify_abundant)
        controlTextView(abundantTV, results[4] < 60)

        //脸部占图像中心的偏差,以及上下左右
        val unbalanceTV = findViewById<TextView>(R.id.environment_verify_unbalance)
        controlTextView(unbalanceTV, results[5] < 40)

        //服装占比
        val clothesTV = findViewById<TextView>(R.id.environment_verify_clothes)
        controlTextView(clothesTV, results[6] < 60)
    }

    /**
     * 按是否通过设置文字和颜色
     */
    private fun controlTextView(tv: TextView, pass: Boolean) {
        // Passing items get the normal dark text and failing ones a red text.
        if (pass) {
            tv.text = "通过"
            tv.setTextColor(Color.parseColor("#3b3e41"))
        } else {
            tv.text = "不通过"
            tv.setTextColor(Color.parseColor("#ff4e72"))
        }
    }

    /**
     * 全部通过时可以制作证件照，否则重新拍照
     */
    override fun showQualified(qualified: Boolean) {
        // Only the label changes; the click listener set in initEvent calls takeOrCheck in both
        // cases.
        findViewById<Button>(R.id.environment_verify_button).text = if (qualified) "制作证件照" else "重新拍照"
    }

    override fun initEvent() {
        // The presenter must exist before onStop, which reads this lateinit field and would throw
        // UninitializedPropertyAccessException if initEvent had not run.
        environmentVerifyPresenter = EnvironmentVerifyPresenter(this)
        environmentVerifyPresenter.getIntentData()
        findViewById<Button>(R.id.environment_verify_button).setOnClickListener { environmentVerifyPresenter.takeOrCheck() }
    }

    override fun onStop() {
        super.onStop()
        environmentVerifyPresenter.unSubscribe()
    }
}
