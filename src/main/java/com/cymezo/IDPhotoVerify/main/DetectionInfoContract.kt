/*
 * Declares the view and presenter of the check-detail screen. The view takes the whole result in
 * one call of thirteen loosely typed values, most of them nullable.
 */
package com.cymezo.IDPhotoVerify.main

import android.net.Uri
import android.widget.ListView
import com.cymezo.institute.view.base.BasePresenter
import com.cymezo.IDPhotoVerify.base.BaseView

/**
 * Item-by-item result of a photo check (DetectionInfoActivity): the spec's requirement beside what
 * was measured.
 */
class DetectionInfoContract {

    interface IView : BaseView<DetectionInfoPresenter> {
        fun refreshDetailInfo(arg1: String, arg2: String, pxAndMm: Int?, fileSize: Int?, bc: Int?, fileMax: String?,
                              fileMin: String?, ppi: Int?, ppi1: String?, format: Int?, format1: String?, uri: Uri?,
                              bcc: String?)

        /**
         * Forwards all thirteen arguments unchanged and in the same order, so both names do the
         * same screen update.
         */
        fun showDetailInfo(arg1: String, arg2: String, pxAndMm: Int?, fileSize: Int?, bc: Int?, fileMax: String?,
                           fileMin: String?, ppi: Int?, ppi1: String?, format: Int?, format1: String?, uri: Uri?,
                           bcc: String?) =
                refreshDetailInfo(arg1, arg2, pxAndMm, fileSize, bc, fileMax, fileMin, ppi, ppi1, format, format1, uri, bcc)
    }

    interface Presenter : BasePresenter {
        fun getIntentData()
        fun initAdapter(listView: ListView)
        fun initDetailInfo()
    }
}
