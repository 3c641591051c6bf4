/*
 * Shows the detail screen of a photo compliance check. initEvent builds a DetectionInfoPresenter
 * around this activity and has it read the intent, bind the list and load detail info.
 * refreshDetailInfo, the contract's view callback, loads the photo through Glide and fills one row
 * each for pixel size, paper size, resolution, format and file size. A row is hidden when the spec
 * has no value for it; otherwise it shows the spec text with a pass or fail icon taken from the
 * matching PhotoCheckBean flag.
 */
package com.cymezo.institute.view.activity

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.cymezo.institute.R
import com.cymezo.institute.model.bean.apiV2.PhotoCheckBean
import com.cymezo.institute.model.bean.apiV2.SpecInfoBean
import com.cymezo.institute.util.StatusBarUtil
import com.cymezo.institute.util.DensityHelper
import com.cymezo.institute.view.base.BaseActivity

import java.util.Locale

/**
 * @description: 合规检测详情
 */

class DetectionInfoActivity : BaseActivity(),DetectionInfoContract.IView{

    /**
     * Assigned in initEvent; being lateinit, any use before then throws.
     */
    private lateinit var detectionInfoPresenter: DetectionInfoPresenter

    override fun getView(): Int = R.layout.activity_detection_info

    override fun setPresenter(presenter: DetectionInfoPresenter) {

    }

    override fun initUI() {
        StatusBarUtil.setStatusBarColor(this,R.color.pageGrayWhiteBackgroundColor)
    }

    override fun initEvent() {
        // The presenter gets this activity as its view, and the intent data is read before the
        // list adapter and detail info are set up.
        detectionInfoPresenter = DetectionInfoPresenter(this)
        detectionInfoPresenter.getIntentData()
        detectionInfoPresenter.initAdapter(findViewById<ListView>(R.id.detection_list_view))
        detectionInfoPresenter.initDetailInfo()
    }

    override fun refreshDetailInfo(imgUri:Uri,photoCheck: PhotoCheckBean, specInfo: SpecInfoBean){

        // The bitmap arrives asynchronously, so sizing and setting the image happen only in
        // onResourceReady, once Glide has decoded it.
        Glide.with(this)
                .asBitmap()
                .load(imgUri)
                .into(object :SimpleTarget<Bitmap>(){
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        findViewById<ImageView>(R.id.detection_image).apply {
                            // Assigning layoutParams back makes the view request a new layout with
                            // the changed size.
                            layoutParams = layoutParams.let {
                                // Portrait images get a fixed 180dp height, and landscape or
                                // square ones get a fixed 140dp width, with the other side scaled
                                // to keep the aspect ratio; at 3x density a 600x800 bitmap gives a
                                // height of 540px and a width of 540/(800/600)=405px.
                                if (resource.height > resource.width)
                                {
                                    it.height = DensityHelper.dp2px(this@DetectionInfoActivity, 180f)
                                    it.width = (it.height / (resource.height.toFloat() / resource.width)).toInt()
                                }
                                else
                                {
                                    it.width = DensityHelper.dp2px(this@DetectionInfoActivity, 140f)
                                    // For an 800x600 bitmap at 3x density the width is 420px and
                                    // the height is 420*0.75=315px.
                                    it.height = (it.width * (resource.height.toFloat() / resource.width)).toInt()
                                }

                                it
                            }

                        }


                        findViewById<ImageView>(R.id.detection_image).setImageBitmap(resource)
                    }
                })

        findViewById<LinearLayout>(R.id.detection_info_px).apply {
            // The pixel and paper rows share the px_and_mm flag; the !! calls throw if
            // photo_params or px_size is null, and a size list with fewer than two elements throws
            // an index error.
            controlShowOrHide(this,
                    this@DetectionInfoActivity.findViewById(R.id.detection_info_px_tv_title),
                    this@DetectionInfoActivity.findViewById(R.id.detection_info_px_tv),
                    this@DetectionInfoActivity.findViewById(R.id.detection_info_px_result),String.format("%s * %s px", specInfo.photo_params?.px_size!![0], specInfo.photo_params?.px_size!![1]),photoCheck.px_and_mm)
        }

        findViewById<LinearLayout>(R.id.detection_info_paper).apply {
            controlShowOrHide(this,
                    this@DetectionInfoActivity.findViewById(R.id.detection_info_paper_title),
                    this@DetectionInfoActivity.findViewById(R.id.detection_info_paper_tv),
                    this@DetectionInfoActivity.findViewById(R.id.detection_info_paper_result),String.format("%s * %s mm",specInfo.photo_params?.mm_size!![0],specInfo.photo_params?.mm_size!![1]),photoCheck.px_and_mm)
        }



        findViewById<LinearLayout>(R.id.detection_info_res).apply {
            // The value passed is always empty, so this row is always hidden.
            controlShowOrHide(this,
                    this@DetectionInfoActivity.findViewById(R.id.detection_info_res_tv_title),
                    this@DetectionInfoActivity.findViewById(R.id.detection_info_res_tv),
                    this@DetectionInfoActivity.findViewById(R.id.detection_info_res_result),"",false)
        }


        findViewById<LinearLayout>(R.id.detection_info_format).apply {
            controlShowOrHide(this,
                    this@DetectionInfoActivity.findViewById(R.id.detection_info_format_tv_title),
                    this@DetectionInfoActivity.findViewById(R.id.detection_info_format_tv),
                    this@DetectionInfoActivity.findViewById(R.id.detection_info_format_result),specInfo.photo_params?.format,photoCheck.photo_format)
        }


        // file_size is [minimum, maximum]. The !! throws when either is missing.
        controlFileSize( specInfo.photo_params?.file_size!![1],specInfo.photo_params?.file_size!![0],photoCheck.file_size)
    }



    /**
     * Hides the whole row when nameValue is null or empty; otherwise it writes the value and sets
     * the icon, and the row keeps its layout visibility.
     */
    private fun controlShowOrHide(
            parent: LinearLayout,
            title: TextView,
            name: TextView,
            result: ImageView,
            nameValue: String?,
            pass: Boolean
    )
    {
        if (nameValue == null || nameValue == "")
        {
            parent.visibility = View.GONE
            title.visibility = View.GONE
            name.visibility = View.GONE
            result.visibility = View.GONE
        } else
        {
            name.text = nameValue
            changeIcon(result, pass)
        }
    }


    /**
     * Sizes arrive as byte strings and become whole kilobytes by integer division, e.g. "204800"
     * gives 200 and "1500" gives 1; a non-numeric string makes toInt throw.
     */
    private fun controlFileSize(max: String?, min: String?, pass: Boolean?)
    {
        var maxValue: Int? = null
        var minValue: Int? = null
        if (max != null && max != "")
        {
            maxValue = max.toInt() / 1024
        }
        if (min != null && min != "")
        {
            minValue = min.toInt() / 1024
        }

        // A null pass flag hides the row even when limits exist.
        if ((maxValue == null && minValue == null) || pass == null)
        {
            findViewById<LinearLayout>(R.id.detection_info_file_len).visibility = View.GONE
            findViewById<TextView>(R.id.detection_info_file_len_tv_title).visibility = View.GONE
            findViewById<TextView>(R.id.detection_info_file_len_tv).visibility = View.GONE
            findViewById<ImageView>(R.id.detection_info_file_len_result).visibility = View.GONE
        } else
        {
            // With only a minimum of 10240 bytes the text reads as at least 10KB; with only a
            // maximum it reads as at most that value; with both it shows a min～max range.
            when
            {
                maxValue == null -> findViewById<TextView>(R.id.detection_info_file_len_tv).text =
                        String.format(Locale.getDefault(), "不小于%dKB", minValue)
                minValue == null -> findViewById<TextView>(R.id.detection_info_file_len_tv).text =
                        String.format(Locale.getDefault(), "不大于%dKB", maxValue)
                else -> findViewById<TextView>(R.id.detection_info_file_len_tv).text =
                        String.format(Locale.getDefault(), "%d～%dKB", minValue, maxValue)
            }

            findViewById<ImageView>(R.id.detection_info_file_len_result).apply {
                changeIcon(this, pass)
            }
        }

    }


    /**
     * 根据不同的情况，修改相关图标
     */
    private fun changeIcon(tv: ImageView, pass: Boolean)
    {
        if (pass)
            tv.setImageResource(R.mipmap.detection_passing)
        else
            tv.setImageResource(R.mipmap.detection_unpassing)
    }

}
