package com.cymezo.IDPhotoVerify.model.bean

import com.cymezo.IDPhotoVerify.model.bean.base.BaseBean

/** Alipay order string of a merged print order. */
class ComPayBean : BaseBean() {
    var order_string: String? = null
}
