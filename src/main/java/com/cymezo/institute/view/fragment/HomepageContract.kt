/*
 * Pairs the homepage presenter, which loads the activity banner, with the view that shows it; the
 * view's banner parameter is nullable so failure can be reported as null.
 */
package com.cymezo.institute.view.fragment

import com.cymezo.institute.model.bean.apiV2.AdverBean
import com.cymezo.institute.view.base.BasePresenter
import com.cymezo.institute.view.base.BaseView

class HomepageContract {
    interface Presenter : BasePresenter {
        //主页面需要展示活动轮播图
        fun initBannerData()
    }

    interface IView : BaseView<HomepagePresenter> {
        //展示活动轮播图
        fun initBanner(bannerData: AdverBean?)
    }
}
