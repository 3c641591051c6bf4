package com.cymezo.IDPhotoVerify.main

import com.cymezo.institute.view.base.BasePresenter
import com.cymezo.IDPhotoVerify.base.BaseView

/**
 * Verdict of a photo check (DetectionResultActivity).
 */
class DetectionResultContract {

    interface IView : BaseView<DetectionResultPresenter> {
        fun showShareDialog()
        /** 0 shows the failed state, anything else the passed state. */
        fun reloadView(result: Int)
    }

    interface Presenter : BasePresenter {
        fun getIntentData()
        fun checkPhotoTask(absolutePath: String)
        fun loadMore()
        fun checkOrTake()
    }
}
