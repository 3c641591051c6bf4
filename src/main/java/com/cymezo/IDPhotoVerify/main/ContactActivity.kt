/*
 * Shows contact details and is the view for ContactPresenter. initEvent creates the presenter and
 * requests the phone number, which returns through showPhone as formatted text. It also passes
 * taps on the call row and the copy-code text to the presenter.
 */
package com.cymezo.IDPhotoVerify.main

import com.cymezo.IDPhotoVerify.R
import com.cymezo.IDPhotoVerify.base.BaseActivity
import kotlinx.android.synthetic.main.activity_contact.*

class ContactActivity : BaseActivity(), ContactContract.IView {

    lateinit var mContactPresenter: ContactPresenter

    override fun getView(): Int = R.layout.activity_contact

    override fun setPresenter(presenter: ContactPresenter) {

    }

    override fun showPhone(phone: String) {
        tv_phone_number.text = String.format("客服电话：%s", phone)
    }

    override fun initUI() {

    }

    override fun initEvent() {
        mContactPresenter = ContactPresenter(this)
        mContactPresenter.getPhoneNumber()
        ll_call_phone.setOnClickListener {
            mContactPresenter.callPhone()
        }
        tv_copy_code.setOnClickListener {
            mContactPresenter.copyWechatCode()
        }
    }
}
