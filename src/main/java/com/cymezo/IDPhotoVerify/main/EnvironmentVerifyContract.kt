package com.cymezo.IDPhotoVerify.main

import com.cymezo.institute.view.base.BasePresenter
import com.cymezo.IDPhotoVerify.base.BaseView

/**
 * The capture that failed the local environment check (EnvironmentVerifyActivity): the photo, the
 * seven indicators, and whether it may still be made into an ID photo.
 */
class EnvironmentVerifyContract {

    interface IView : BaseView<EnvironmentVerifyPresenter> {
        fun showProgressDialog()
        fun dismissProgressDialog()
        fun showImage(fileName: String)
        /** The seven environment scores, in the order the face module reports them. */
        fun showDetailInfo(results: IntArray)
        fun showQualified(qualified: Boolean)
    }

    interface Presenter : BasePresenter {
        fun getIntentData()
        /** Qualified: upload and go on to the preview; otherwise back to the camera. */
        fun takeOrCheck()
    }
}
