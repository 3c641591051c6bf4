/*
 * Declares the welcome screen roles; the view is typed to WelcomePresenter itself.
 */
package com.cymezo.institute.view.activity

import com.cymezo.institute.view.base.BasePresenter
import com.cymezo.institute.view.base.BaseView

class WelcomeContract {

    interface Presenter : BasePresenter

    interface IView : BaseView<WelcomePresenter>

}
