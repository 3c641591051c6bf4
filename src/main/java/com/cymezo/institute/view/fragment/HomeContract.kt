package com.cymezo.institute.view.fragment

import com.cymezo.institute.model.bean.apiV2.AdverBean
import com.cymezo.institute.model.bean.apiV2.SpecInfoBean
import com.cymezo.institute.view.base.BasePresenter
import com.cymezo.institute.view.base.BaseView

/**
 * Contract of the home tab (HomeFragment and the fragment package's HomePresenter): banner and
 * hot specs. Not the activity package's HomeContract, which belongs to HomeActivity.
 */
class HomeContract {

    interface IView : BaseView<HomePresenter> {
        /** A null banner means the request failed or returned a non-200 code. */
        fun onLoadBanner(banner: AdverBean?)

        /** A null list means the request returned a non-200 code. */
        fun onLoadHotSpec(spec: List<SpecInfoBean>?)
    }

    interface Presenter : BasePresenter {
        fun getBanner()

        fun getHotSpec()
    }
}
