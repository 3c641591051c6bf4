package com.cymezo.institute.view.activity

import com.cymezo.institute.R
import com.cymezo.institute.view.base.BaseActivity

/**
 * Splash screen of the app: shows the logo while WelcomePresenter waits three seconds, then the
 * presenter opens HomeActivity and finishes this screen.
 */
class WelcomeActivity : BaseActivity(), WelcomeContract.IView {

    private lateinit var welcomePresenter: WelcomePresenter

    override fun getView(): Int = R.layout.activity_welcome

    override fun initUI() {
    }

    override fun initEvent() {
        welcomePresenter = WelcomePresenter(this)
        welcomePresenter.subscribe()
    }

    override fun setPresenter(presenter: WelcomePresenter) {
    }

    override fun onDestroy() {
        welcomePresenter.unSubscribe()
        super.onDestroy()
    }
}
