package com.cymezo.institute.view.activity

import com.cymezo.institute.view.base.BasePresenter
import com.cymezo.institute.view.base.BaseView

/**
 * Compliance check of a photo against a spec (DetectionResultActivity and
 * DetectionResultPresenter).
 */
class DetectionResultContract {

    interface IView : BaseView<DetectionResultPresenter> {
        fun showDialog()

        fun dismissDialog()

        /** Shows the verdict: true when the photo passed the check. */
        fun reloadView(check: Boolean)

        /** Shows the result area once a check has finished. */
        fun showUI()

        /** Lets the user pick the photo to check from the album. */
        fun album()
    }

    interface Presenter : BasePresenter {
        /** Uploads the photo at this path and checks it against the spec. */
        fun getUploadOSS(absolutePath: String)

        /** After a pass: check another photo; after a failure: take a compliant photo. */
        fun checkOrTake()

        fun getIntentData()

        /** Opens the detailed results. */
        fun loadMore()
    }
}
