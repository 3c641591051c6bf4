/*
 * Shows one photo's detailed detection results. initEvent creates a DetectionInfoPresenter and
 * calls, in order, getIntentData, initAdapter on the list view and initDetailInfo; the presenter
 * passes the results back through refreshDetailInfo. That callback fills the text rows, colours
 * each pass/fail label, hides rows that have no requirement, and sizes the photo to the view's
 * height. It also parses the JSON colour list and hands it to LittleCircleView.
 */
package com.cymezo.IDPhotoVerify.main

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.cymezo.IDPhotoVerify.R
import com.cymezo.IDPhotoVerify.base.BaseActivity
import com.cymezo.IDPhotoVerify.model.viewmodel.SpecColor
import com.cymezo.IDPhotoVerify.view.LittleCircleView
import java.util.Locale

/**
 *  图片详细检测信息 Activity
 *
 */

class DetectionInfoActivity: BaseActivity(), DetectionInfoContract.IView {

    /**
     * Assigned only in initEvent, so any use before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var detectionInfoPresenter: DetectionInfoPresenter

    override fun getView() = R.layout.main_detection_info

    override fun initUI() {

    }

    override fun initEvent() {
        // The presenter is built here and not received through setPresenter, which does nothing.
        detectionInfoPresenter = DetectionInfoPresenter(this)
        detectionInfoPresenter.getIntentData()
        detectionInfoPresenter.initAdapter(findViewById<ListView>(R.id.detection_list_view))
        detectionInfoPresenter.initDetailInfo()
    }

    override fun setPresenter(presenter: DetectionInfoPresenter) {

    }

    /**
     * Pass flags use 1 for pass and any other non-null value for fail; null leaves that label as
     * the layout defines it. pxAndMm drives both the pixel result and the paper result.
     */
    override fun refreshDetailInfo(arg1: String, arg2: String, pxAndMm: Int?, fileSize: Int?, bc: Int?, fileMax: String?, fileMin: String?, ppi: Int?, ppi1: String?, format: Int?, format1: String?, uri: Uri?, bcc: String?) {
        findViewById<TextView>(R.id.detection_info_px_tv).text = arg1
        findViewById<TextView>(R.id.detection_info_paper_tv).text = arg2
        changeTextColor(findViewById<TextView>(R.id.detection_info_px_result), pxAndMm)
        changeTextColor(findViewById<TextView>(R.id.detection_info_paper_result), pxAndMm)
        changeTextColor(findViewById<TextView>(R.id.detection_info_file_len_result), fileSize)
        changeTextColor(findViewById<TextView>(R.id.detection_info_circle_result), bc)

        // fileMax and fileMin may each be null or empty, which means that bound is absent.
        controlFileSize(fileMax, fileMin)
        controlShowOrHide(findViewById<TextView>(R.id.detection_info_res_tv_title),
            findViewById<TextView>(R.id.detection_info_res_tv),
            findViewById<TextView>(R.id.detection_info_res_result), ppi, ppi1)
        controlShowOrHide(findViewById<TextView>(R.id.detection_info_format_tv_title),
            findViewById<TextView>(R.id.detection_info_format_tv),
            findViewById<TextView>(R.id.detection_info_format_result), format, format1)

        Glide.with(this).asBitmap().load(uri).dontAnimate().into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                if (resource != null) {
                    val layoutParams = findViewById<ImageView>(R.id.detection_image).layoutParams
                    // Keeps the bitmap's aspect ratio at the view's current height. For example, a
                    // 300×400 bitmap in a 200-high view gives 300/400 × 200 = 150 wide.
                    layoutParams.width = (resource.width.toFloat() / (resource.height)  * layoutParams.height).toInt()
                    findViewById<ImageView>(R.id.detection_image).layoutParams = layoutParams
                    findViewById<ImageView>(R.id.detection_image).setImageBitmap(resource)
                }
            }
        })

        // bcc is expected to be a JSON array whose items map to SpecColor.
        val list = JSON.parseArray(bcc, SpecColor::class.java)
        findViewById<LittleCircleView>(R.id.detection_info_circle).setLists(list)
    }

    /**
     * A null or empty nameValue means the item was not checked, so its title, value and result
     * views are all hidden; otherwise the value is shown and the result is coloured.
     */
    private fun controlShowOrHide(title: TextView, name: TextView, result: TextView, pass: Int?, nameValue: String?) {
        (if (nameValue != null && nameValue != "") {
            name.text = nameValue
            changeTextColor(result, pass)
        } else {
            title.visibility = View.GONE
            name.visibility = View.GONE
            result.visibility = View.GONE
        })
    }

    private fun controlFileSize(max: String?, min: String?) {
        // Limits arrive as byte counts and are shown in KB with integer division, so "51200"
        // becomes 50 and "1000" becomes 0. A non-numeric string makes toInt throw
        // NumberFormatException.
        val maxNum = if (max != null && max != "") max.toInt() / 1024 else null
        val minNum = if (min != null && min != "") min.toInt() / 1024 else null
        // Both bounds missing hides the row, one bound gives a "not less" or "not more" text, and
        // two give a min～max range.
        when {
            maxNum == null && minNum == null -> {
                // 没有范围限制
                findViewById<TextView>(R.id.detection_info_file_len_tv_title).visibility = View.GONE
                findViewById<TextView>(R.id.detection_info_file_len_tv).visibility = View.GONE
                findViewById<TextView>(R.id.detection_info_file_len_result).visibility = View.GONE
            }
            // Here maxNum is null, and the branch above guarantees minNum is set.
            maxNum == null -> // 一个限制
                findViewById<TextView>(R.id.detection_info_file_len_tv).text =
                        String.format(Locale.getDefault(), "不小于%dKB", minNum)
            // Here minNum is null, so the first branch guarantees maxNum is set.
            minNum == null -> // 另一个限制
                findViewById<TextView>(R.id.detection_info_file_len_tv).text =
                        String.format(Locale.getDefault(), "不大于%dKB", maxNum)
            else -> {
                // 有范围限制
                findViewById<TextView>(R.id.detection_info_file_len_tv).text =
                        String.format(Locale.getDefault(), "%d～%dKB", minNum, maxNum)
            }
        }
    }

    /**
     * A pass value of 1 shows "通过" in black; any other non-null value shows "不通过" in #ff4e72.
     */
    private fun changeTextColor(tv: TextView, pass: Int?) {
        if (pass != null && "" != ""+pass.toString() ) {
            tv.text = if (pass == 1) "通过" else "不通过"
            tv.setTextColor(Color.parseColor(if (pass == 1) "#000000" else "#ff4e72"))
        }
    }
}
