package com.cymezo.IDPhotoVerify.model

import com.cymezo.IDPhotoVerify.model.bean.base.BaseBean

/**
 * A notice window the server may ask the home screen to show.
 */
class WindowTip : BaseBean() {
    var is_show: Int = 0
    var title: String? = null
    var content: String? = null
}
