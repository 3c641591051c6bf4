/*
 * Settings screen that wires each row to an action and uses a SettingPresenter to ask the server
 * for the latest version. initEvent creates the presenter and starts the version check at once. If
 * the presenter then calls changeRedDot, tapping the version label opens an update dialog instead
 * of a toast. Confirming that dialog sends the user to the app market, the same path the rating
 * row uses.
 */
package com.cymezo.institute.view.activity

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.cymezo.institute.R
import com.cymezo.institute.util.APKUtil
import com.cymezo.institute.util.BrowserHelper
import com.cymezo.institute.util.ShareHelper
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.view.base.BaseActivity
import com.cymezo.institute.view.dialog.CustomDialog

class SettingActivity : BaseActivity(), SettingContract.IView {
    /**
     * Set only by changeRedDot. It decides whether tapping the version label opens the update
     * dialog or just shows the up-to-date toast.
     */
    private var needUpVersion = false
    private lateinit var settingPresenter: SettingPresenter
    override fun getView(): Int = R.layout.activity_setting
    override fun initUI() {
        findViewById<TextView>(R.id.tv_ver).text = "Version %s".format("2.4.1")
    }

    override fun initEvent() {
        settingPresenter = SettingPresenter(this)
        // Until this check leads to changeRedDot, needUpVersion stays false, so tapping the
        // version label only shows the up-to-date toast.
        settingPresenter.checkVersion()
        findViewById<LinearLayout>(R.id.ll_feedback).setOnClickListener {
            startActivity(Intent(this, FeedbackActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.ll_raiders).setOnClickListener {
            settingPresenter.raiders("photography_course")
        }
        findViewById<LinearLayout>(R.id.ll_recommend).setOnClickListener {
            recommend()
        }
        findViewById<LinearLayout>(R.id.ll_score).setOnClickListener {
            score()
        }
        findViewById<TextView>(R.id.tv_ver).setOnClickListener {
            if (needUpVersion) {
                upVersion()
            } else {
                ToastUtil.showShort("已经是最新版啦~")
            }
        }
        findViewById<LinearLayout>(R.id.ll_industry_and_commerce).setOnClickListener {
            BrowserHelper.openUrl("https://verify.example/", this)
        }
        findViewById<TextView>(R.id.privacy_agreement).setOnClickListener {
            val intent = Intent(this, WebPageActivity::class.java)
            intent.putExtra("PRIVACY_URL", true)
            startActivity(intent)
        }
    }

    /**
     * 推荐给好友
     */
    private fun recommend() {
        // Sharing is attempted only when APKUtil reports the app checked with argument 1 as
        // installed; otherwise a toast is shown.
        if (APKUtil.isAppInstalled(this, 1)) {
            ShareHelper.share(this)
        } else {
            ToastUtil.showShort("未安装微信")
        }
    }


    /**
     * 跳转应用市场评分
     */
    private fun score() {
        // Both success callbacks do nothing; only onFailed gives feedback, a toast when no market
        // can be opened.
        APKUtil.shareToMarket(this, object : APKUtil.ShareToMarket {
            override fun onQQMarketSuccess() {}
            override fun onOtherMarketSuccess() {}
            override fun onFailed() {
                ToastUtil.showInfo("未找到应用市场")
            }
        })
    }

    private fun upVersion() {
        val customDialog = CustomDialog.instance("版本更新", "确定要更新吗~", 0, 1)
        customDialog.setClickListener(object : CustomDialog.CustomDialogListener {
            // Confirming the update reuses score(), which sends the user to the app market.
            override fun commit() {
                score()
            }

            override fun cancel() {
                ToastUtil.showInfo("您取消了更新~~")
            }
        })
        customDialog.show(supportFragmentManager, "CustomDialog")
    }

    override fun changeRedDot() {
        // Sets the flag and shows the red dot together on the UI thread, so the caller does not
        // need to be on it.
        runOnUiThread {
            needUpVersion = true
            findViewById<View>(R.id.little_red_dot).visibility = View.VISIBLE
        }
    }

    override fun setPresenter(presenter: SettingPresenter) {
    }
}
