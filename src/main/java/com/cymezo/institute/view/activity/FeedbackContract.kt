package com.cymezo.institute.view.activity

import com.cymezo.institute.view.base.BasePresenter
import com.cymezo.institute.view.base.BaseView

/**
 * Feedback (FeedbackActivity and FeedbackPresenter).
 */
class FeedbackContract {

    interface IView : BaseView<FeedbackPresenter> {
        /** The feedback was sent: empty the form. */
        fun clearData()
    }

    interface Presenter : BasePresenter {
        /** imageList holds the keys of attached pictures; contactInformation may be empty. */
        fun sendFeedBack(content: String, contactInformation: String, imageList: List<String>)
    }
}
