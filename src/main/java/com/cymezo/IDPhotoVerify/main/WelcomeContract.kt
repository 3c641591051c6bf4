/*
 * Declares the welcome screen's view, which shows a version and either a QQ or a drawable-based
 * first-publish screen, and its presenter, which sets the version and chooses between them.
 */
package com.cymezo.IDPhotoVerify.main

import androidx.annotation.DrawableRes
import com.cymezo.institute.view.base.BasePresenter
import com.cymezo.IDPhotoVerify.base.BaseView

class WelcomeContract {
    interface IView : BaseView<WelcomePresenter> {
        fun showOtherFirstPublish(@DrawableRes resId: Int)
        fun showQQFirstPublish()
        fun showVersion()
    }

    interface Presenter : BasePresenter {
        fun setVersion()
        fun choosePublish()
    }
}
