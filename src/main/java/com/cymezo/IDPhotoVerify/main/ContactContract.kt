/*
 * Contract for a contact screen: the presenter loads, dials and copies contact details, and the
 * view displays the phone number.
 */
package com.cymezo.IDPhotoVerify.main

import com.cymezo.institute.view.base.BasePresenter
import com.cymezo.IDPhotoVerify.base.BaseView

class ContactContract {
    interface Presenter : BasePresenter {
        fun getPhoneNumber()

        fun callPhone()

        fun copyWechatCode()
    }

    interface IView : BaseView<ContactPresenter> {
        fun showPhone(phone: String)
    }
}
