/*
 * An Android screen that shows the customer service center layout and hands each tap on its six
 * rows to a CustomerServiceCenterPresenter built with this activity as its view; the activity
 * keeps no other state.
 */
package com.cymezo.idPhotoVerify.main

import com.cymezo.IDPhotoVerify.R
import com.cymezo.IDPhotoVerify.base.BaseActivity
import kotlinx.android.synthetic.main.activity_customer_service_center.*

class CustomerServiceCenterActivity : BaseActivity(), CustomerServiceCenterContract.IView {

    // Set only in initEvent; being lateinit, any read before that throws
    // UninitializedPropertyAccessException.
    private lateinit var mCustomerServiceCenterPresenter: CustomerServiceCenterPresenter

    override fun setPresenter(presenter: CustomerServiceCenterPresenter) {
    }

    // The returned layout supplies the ll_ views that initEvent reaches through Kotlin synthetic
    // properties.
    override fun getView(): Int {

        return R.layout.activity_customer_service_center
    }

    override fun initUI() {

    }

    override fun initEvent() {
        // Assigned before the listeners are attached; each lambda reads the field when clicked,
        // not when attached.
        mCustomerServiceCenterPresenter = CustomerServiceCenterPresenter(this)
        /**
         * 联系客服
         */
        ll_service.setOnClickListener { mCustomerServiceCenterPresenter.contactService() }
        /**
         * 系统接口
         */
        ll_api.setOnClickListener { mCustomerServiceCenterPresenter.openApi() }
        /**
         * 推荐好友
         */
        ll_recommend.setOnClickListener { mCustomerServiceCenterPresenter.recommend() }
        /**
         * 常见问题
         */
        ll_question.setOnClickListener { mCustomerServiceCenterPresenter.openQuestions() }
        /**
         * 返现明细
         */
        ll_cashback_details.setOnClickListener { mCustomerServiceCenterPresenter.openCashbackDetails() }

        /**
         * 邮寄说明
         */
        ll_shipping.setOnClickListener { mCustomerServiceCenterPresenter.openShipping() }


    }


}
