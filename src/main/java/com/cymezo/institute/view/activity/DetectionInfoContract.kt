/*
 * Declares the view and presenter pair for a detection detail screen: the presenter reads its
 * inputs and fills a list, then has the view show an image with its photo check and spec info.
 */
package com.cymezo.institute.view.activity

import android.net.Uri
import android.widget.ListView
import com.cymezo.institute.model.bean.apiV2.PhotoCheckBean
import com.cymezo.institute.model.bean.apiV2.SpecInfoBean
import com.cymezo.institute.view.base.BasePresenter
import com.cymezo.institute.view.base.BaseView

class DetectionInfoContract {
    interface IView : BaseView<DetectionInfoPresenter> {
        fun refreshDetailInfo(imgUri: Uri, photoCheck: PhotoCheckBean, specInfo: SpecInfoBean)
    }

    interface Presenter : BasePresenter {
        fun getIntentData()

        fun initAdapter(listView: ListView)

        fun initDetailInfo()
    }
}
