/*
 * Nests the home screen's MVP interfaces: Presenter adds local album setup, online config agent
 * removal and a default price query, and IView binds to HomePresenter.
 */
package com.cymezo.institute.view.activity

import com.cymezo.institute.view.base.BasePresenter
import com.cymezo.institute.view.base.BaseView

class HomeContract {


    interface Presenter: BasePresenter{

        /**
         * 初始化本地相冊
         */
        fun initFolder()


        fun removeOnlineConfigAgent()


        /**
         * 查询默认价格
         */
        fun defaultPrice()

    }



    interface IView : BaseView<HomePresenter>{

    }


}
