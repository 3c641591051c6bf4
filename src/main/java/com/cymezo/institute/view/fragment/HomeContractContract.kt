package com.cymezo.institute.view.fragment

import com.cymezo.institute.model.bean.apiV2.PhoneNumberBean
import com.cymezo.institute.model.bean.apiV2.ProblemBean
import com.cymezo.institute.view.base.BasePresenter
import com.cymezo.institute.view.base.BaseView

/**
 * Contract of the customer-service tab (HomeContractFragment and HomeContractPresenter): service
 * phone numbers and the common questions.
 */
class HomeContractContract {

    interface IView : BaseView<HomeContractPresenter> {
        fun showPhoneNumber(phoneNumberBean: PhoneNumberBean)

        fun initQuestionAdapter(problemList: List<ProblemBean.Result>?)

        /** The questions could not be loaded: offer to load them again. */
        fun showReloading()

        fun hideReloading()
    }

    interface Presenter : BasePresenter {
        fun getPhoneNumber()

        fun getQuestionData()
    }
}
