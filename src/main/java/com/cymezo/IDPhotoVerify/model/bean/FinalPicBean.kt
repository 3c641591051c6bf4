package com.cymezo.IDPhotoVerify.model.bean

import com.cymezo.IDPhotoVerify.model.bean.base.BaseBean

/** A paid order's photo: extraction code, photo and print sheet paths, time. */
class FinalPicBean : BaseBean() {
    var extract_code: String? = null
    var url: String? = null
    var url_print: String? = null
    var time: String? = null
}
