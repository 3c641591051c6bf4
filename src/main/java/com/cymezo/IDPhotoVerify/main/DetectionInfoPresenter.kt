/*
 * Presenter that reads a photo spec, a check result and an image Uri from its Activity's intent,
 * then fills a list and a detail panel with required and measured values. The view must be a
 * FragmentActivity. getIntentData must run first, because the other methods assert that spec and
 * result are non-null.
 */
package com.cymezo.IDPhotoVerify.main

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import android.widget.ListView
import com.cymezo.IDPhotoVerify.adapter.DetectionInfoAdapter
import com.cymezo.IDPhotoVerify.model.CheckResult
import com.cymezo.IDPhotoVerify.model.bean.Spec
import com.cymezo.IDPhotoVerify.tool.ListViewHelper

class DetectionInfoPresenter (mView: DetectionInfoContract.IView) : DetectionInfoContract.Presenter{

    private val mView: DetectionInfoContract.IView
    private val mActivity: FragmentActivity
    private var spec: Spec? = null
    private var result: CheckResult? = null
    private var uri: Uri? = null

    init {
        this.mView = mView
        this.mActivity = mView as FragmentActivity
    }
    override fun getIntentData() {
        // Missing extras leave the fields null, since the nullable casts accept null.
        spec = mActivity.intent.getSerializableExtra("spec") as Spec?
        result = mActivity.intent.getSerializableExtra("result") as CheckResult?
        uri = mActivity.intent.getParcelableExtra<Uri>("uri")
    }

    override fun initAdapter(listView: ListView) {
        listView.adapter = DetectionInfoAdapter(mActivity, spec!!, result!!)
        ListViewHelper.adjustHeight(listView)
    }

    override fun initDetailInfo() {
        // For example, a width of 295 and a height of 413 give "295×413px".
        val spec_diff = String.format("%s×%spx", spec!!.width_px, spec!!.height_px)
        // Options appear in parentheses only when they are non-null and non-empty, giving
        // "25×35mm(A)"; otherwise the text is just "25×35mm".
        val spec_mm = String.format("%s×%smm%s", spec!!.width_mm, spec!!.height_mm, if (spec!!.size_options != null && "" != spec!!.size_options) "(" + spec!!.size_options + ")" else "")
        val real_mm = result!!.px_and_mm
        val file_size = result!!.file_size
        val bg_color = result!!.background_color
        val max_file_size = spec!!.file_size_max
        val min_file_size = spec!!.file_size_min
        val ppi = result!!.ppi
        val ppi_ = spec!!.ppi
        val photo_format = result!!.photo_format
        val photo_format_ = spec!!.photo_format
        // Measured values are passed beside their spec limits, and the spec's background colour
        // comes last, after the Uri.
        mView.showDetailInfo(spec_diff, spec_mm, real_mm, file_size, bg_color, max_file_size, min_file_size, ppi, ppi_, photo_format, photo_format_, uri, spec!!.background_color)
    }

    override fun subscribe() {

    }

    override fun unSubscribe() {

    }
}
