/*
 * Pairs the presenter's operations (guide link lookup and version check) with the view callback
 * that shows the update red dot.
 */
package com.cymezo.institute.view.activity

import com.cymezo.institute.view.base.BasePresenter
import com.cymezo.institute.view.base.BaseView

class SettingContract {
    interface Presenter : BasePresenter {
        fun raiders(type: String)
        fun checkVersion()
    }

    interface IView : BaseView<SettingPresenter> {
        fun changeRedDot()
    }
}
