package com.cymezo.IDPhotoVerify.model.bean

import com.cymezo.IDPhotoVerify.model.bean.base.BaseBean

/** Specs found for a search word. */
class SpecBean : BaseBean() {
    var specs: List<Spec>? = null
}
