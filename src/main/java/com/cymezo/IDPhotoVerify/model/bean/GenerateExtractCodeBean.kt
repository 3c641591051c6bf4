package com.cymezo.IDPhotoVerify.model.bean

import com.cymezo.IDPhotoVerify.model.bean.base.BaseBean

/** Answer to a free order (promotion code): the extraction code. */
class GenerateExtractCodeBean : BaseBean() {
    var result: String? = null
}
