package com.cymezo.IDPhotoVerify.model.bean

import com.cymezo.IDPhotoVerify.model.bean.base.BaseBean

/** The customer service phone number. */
class PhoneNumber : BaseBean() {
    var phone_number: String? = null
}
