/*
 * Reads a detection result out of the hosting activity's intent and feeds it to the screen.
 * getIntentData must run first, since initAdapter and initDetailInfo force-unwrap the fields it
 * fills. The photo check and spec results are filled only when the screen was opened from
 * DetectionResult.
 */
package com.cymezo.institute.view.activity

import android.net.Uri
import android.widget.ListView
import com.cymezo.institute.model.bean.apiV2.CheckBean
import com.cymezo.institute.model.bean.apiV2.PhotoCheckBean
import com.cymezo.institute.model.bean.apiV2.SpecInfoBean
import com.cymezo.institute.model.bean.apiV2.SpecResult
import com.cymezo.institute.util.ListViewUtils
import com.cymezo.institute.view.adapter.DetectionInfoAdapter

class DetectionInfoPresenter(private val mView: DetectionInfoContract.IView) : DetectionInfoContract.Presenter {
    /**
     * The cast requires the view to be a DetectionInfoActivity, so any other implementation throws
     * at construction.
     */
    private val mContext: DetectionInfoActivity = mView as DetectionInfoActivity
    private var from: String = ""// 从哪里跳转过来

    private var imgUri: Uri? = null
    private var checkBean: CheckBean? = null
    private var specInfo: SpecInfoBean? = null
    private var photoCheck: PhotoCheckBean? = null
    private var specResult: List<SpecResult>? = null

    override fun subscribe() {

    }

    override fun unSubscribe() {

    }

    override fun getIntentData() {
        from = mContext.intent.getStringExtra("fromWhere") ?: ""
        specInfo = mContext.intent.getSerializableExtra("specInfo") as? SpecInfoBean
        imgUri = mContext.intent.getParcelableExtra<Uri>("imgUri")
        checkBean = mContext.intent.getSerializableExtra("checkBean") as? CheckBean

        if (from == "DetectionResult") {
            photoCheck = checkBean!!.photo_check!!
            specResult = checkBean!!.spec_result!!
        }
    }

    override fun initAdapter(listView: ListView) {
        listView.adapter = DetectionInfoAdapter(mContext, specResult!!)
        // Runs after the adapter is set so that the list's height reflects its rows.
        ListViewUtils.setListViewHeightBasedOnChildren(listView)
    }

    override fun initDetailInfo() {
        // Throws if the intent lacked imgUri or specInfo.
        mView.refreshDetailInfo(imgUri!!, photoCheck!!, specInfo!!)
    }

}
