package com.cymezo.IDPhotoVerify.main

import android.widget.ListView
import android.widget.TextView
import com.cymezo.institute.view.base.BasePresenter
import com.cymezo.IDPhotoVerify.base.BaseView
import com.cymezo.IDPhotoVerify.model.viewmodel.SpecColor

/**
 * One spec's requirements (SpecInfoActivity) and the way on: pick a photo to check it, or take one.
 */
class SpecInfoContract {

    interface IView : BaseView<SpecInfoPresenter> {
        fun showProgress()
        fun hideProgress()
        fun refreshViewHeight()

        /** File size limits in KB; both null hides the row. */
        fun hideOrShowFile(max: Int?, min: Int?)

        fun showNormalSpecInfo(specName: String?, specList: MutableList<SpecColor>?, specPx: String?,
                               specMm: String, specPaper: String?, specPip: String?, specFormat: String?,
                               isShow: Boolean?, checkOrTake: Int, count: Int)
    }

    interface Presenter : BasePresenter {
        fun loadSpecs()
        fun bindListView(listView: ListView)
        fun fetchSpecInfo()
        fun toggleSpecList(textView: TextView)
        fun chooseOrTakePhoto()
        fun onImageSelected(path: String, name: String)
        fun release()
    }
}
