package com.cymezo.IDPhotoVerify.model.bean

import com.cymezo.IDPhotoVerify.model.bean.base.BaseBean

/** WeChat pay request parameters of a merged print order. */
class ComWxPayBean : BaseBean() {
    var order_string: WxPayBean.PayString? = null
}
