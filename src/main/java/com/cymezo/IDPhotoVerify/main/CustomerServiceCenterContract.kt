package com.cymezo.idPhotoVerify.main

import com.cymezo.institute.view.base.BasePresenter
import com.cymezo.IDPhotoVerify.base.BaseView

/**
 * Service centre (CustomerServiceCenterActivity): contact, API description, recommend the app,
 * questions, cashback details and shipping notes.
 */
class CustomerServiceCenterContract {

    interface IView : BaseView<CustomerServiceCenterPresenter>

    interface Presenter : BasePresenter {
        fun contactService()
        fun openApi()
        fun recommend()
        fun openQuestions()
        fun openCashbackDetails()
        fun openShipping()
    }
}
