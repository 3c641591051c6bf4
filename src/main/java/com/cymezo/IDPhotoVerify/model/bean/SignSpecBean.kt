package com.cymezo.IDPhotoVerify.model.bean

import com.cymezo.IDPhotoVerify.model.bean.base.BaseBean

/** One spec by id. */
class SignSpecBean : BaseBean() {
    var result: Spec? = null
}
