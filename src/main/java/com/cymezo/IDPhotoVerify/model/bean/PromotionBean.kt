package com.cymezo.IDPhotoVerify.model.bean

import com.cymezo.IDPhotoVerify.model.bean.base.BaseBean

/** A promotion code's price in cents. */
class PromotionBean : BaseBean() {
    var price: Int? = null
}
