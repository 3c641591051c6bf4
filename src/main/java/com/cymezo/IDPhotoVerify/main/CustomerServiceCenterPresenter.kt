package com.cymezo.idPhotoVerify.main

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.cymezo.IDPhotoVerify.config.Config
import com.cymezo.IDPhotoVerify.main.ContactActivity
import com.cymezo.IDPhotoVerify.main.PayRuleActivity
import com.cymezo.IDPhotoVerify.main.dialog.CustomDialog
import com.cymezo.IDPhotoVerify.model.CountClick
import com.cymezo.IDPhotoVerify.util.ShareUtil
import com.umeng.analytics.MobclickAgent

/**
 * Each entry of the service centre opens its page: the contact screen, the web pages of the API
 * description, the questions and the payment rules (with the discounts), the app recommendation,
 * or the shipping note of print orders.
 */
class CustomerServiceCenterPresenter(mView: CustomerServiceCenterContract.IView) : CustomerServiceCenterContract.Presenter {

    private val activity = mView as FragmentActivity

    private fun openWebPage(url: String) {
        val intent = Intent(activity, PayRuleActivity::class.java)
        intent.putExtra("url", url)
        activity.startActivity(intent)
    }

    override fun contactService() {
        MobclickAgent.onEvent(activity, CountClick.kefu.key)
        activity.startActivity(Intent(activity, ContactActivity::class.java))
    }

    override fun openApi() {
        MobclickAgent.onEvent(activity, CountClick.api.key)
        openWebPage(Config.BUSINESS_URL)
    }

    override fun recommend() {
        MobclickAgent.onEvent(activity, CountClick.tuijian.key)
        ShareUtil.shareToWX(activity)
    }

    override fun openQuestions() {
        openWebPage(Config.QUESTION_URL)
    }

    override fun openCashbackDetails() {
        openWebPage(Config.PAY_RULE_URL)
    }

    override fun openShipping() {
        CustomDialog.newInstance("邮寄说明", "当天15点前的订单当天发货，周日不发货", android.view.View.GONE)
                .show(activity.supportFragmentManager, "shipping")
    }

    override fun subscribe() {
    }

    override fun unSubscribe() {
    }
}
