/*
 * Runs the welcome screen as the view for WelcomePresenter. initUI asks the Umeng online-config
 * agent for a config update. initEvent creates the presenter, which picks the publish branding and
 * sets the version by calling back into this class. The branding is either a QQ background or a
 * drawable shown as the logo, and both paths move the version text near the bottom. The presenter
 * is subscribed in onStart and unsubscribed in onStop.
 */
package com.cymezo.IDPhotoVerify.main

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.cymezo.IDPhotoVerify.R
import com.cymezo.IDPhotoVerify.R.id as ViewIds
import com.cymezo.IDPhotoVerify.base.BaseActivity
import com.cymezo.IDPhotoVerify.util.DensityTool
import com.umeng.onlineconfig.OnlineConfigAgent

/**
 * @fun 处理欢迎界面的事件
 */
class WelcomeActivity : BaseActivity(), WelcomeContract.IView {

    override fun setPresenter(presenter: WelcomePresenter) {

    }

    override fun showVersion() {
        val versionTxt = findViewById<View>(ViewIds.txt_version) as TextView
        versionTxt.text = String.format("V%s", "1.22.9")
    }

    override fun changeWindowStyle() {
        super.changeWindowStyle()
        //解决状态栏的问题，加上全屏的设置
        val decorView = this.window.decorView
        // Lays content out as if the status and navigation bars were gone and hides both, so the
        // welcome image fills the whole screen.
        val option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        decorView.systemUiVisibility = option
    }

    override fun showQQFirstPublish() {
        val layout = findViewById<View>(ViewIds.rl_back) as RelativeLayout
        layout.setBackgroundResource(R.mipmap.qq_flavor)
        //适配【排版】
        adjustVersionAndLogo()
    }

    /**
     * resId is chosen by the presenter; the logo view is made visible here, since only this
     * branding path uses it.
     */
    override fun showOtherFirstPublish(resId: Int) {
        val logoImg = findViewById<View>(ViewIds.img_logo) as ImageView
        logoImg.setImageDrawable(resources.getDrawable(resId))
        logoImg.visibility = View.VISIBLE
        adjustVersionAndLogo()
    }

    /**
     * @doing 适配【欢迎界面】的排版
     */
    private fun adjustVersionAndLogo() {
        val densityTool = DensityTool(this)
        val versionTxt = findViewById<View>(ViewIds.txt_version) as TextView
        val p = versionTxt.layoutParams as ViewGroup.MarginLayoutParams
        //距离底部10DP
        p.bottomMargin = densityTool.dip2px(10f)
        versionTxt.layoutParams = p
    }

    /**
     * 表现层
     */
    private lateinit var welcomePresenter: WelcomePresenter


    override fun getView(): Int {
        return R.layout.activity_welcome
    }


    /**
     * 初始化
     */
    override fun initUI() {
        OnlineConfigAgent.getInstance().updateOnlineConfig(this)
        // Debug logging of the online-config agent is turned off right after the update request.
        OnlineConfigAgent.getInstance().setDebugMode(false)

    }

    override fun onStart() {
        super.onStart()
        welcomePresenter.subscribe()
    }

    override fun onStop() {
        super.onStop()
        welcomePresenter.unSubscribe()
    }

    override fun initEvent() {
        welcomePresenter = WelcomePresenter(this)
        welcomePresenter.choosePublish()
        welcomePresenter.setVersion()
    }

}
