package com.cymezo.IDPhotoVerify.model.bean

import com.cymezo.IDPhotoVerify.model.bean.base.BaseBean

/** Alipay order string for PayTask. */
class PayBean : BaseBean() {
    var order_string: String? = null
}
