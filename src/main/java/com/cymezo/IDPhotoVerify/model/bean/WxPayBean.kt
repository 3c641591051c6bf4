/*
 * Wraps the pay request fields; PayString is nested and Serializable, so ComWxPayBean reuses it.
 */
package com.cymezo.IDPhotoVerify.model.bean

import com.cymezo.IDPhotoVerify.model.bean.base.BaseBean
import java.io.Serializable

/** WeChat pay request parameters. */
class WxPayBean : BaseBean() {
    var order_string: PayString? = null

    class PayString : Serializable {
        var noncestr: String? = null
        var partnerid: String? = null
        var prepayid: String? = null
        var timestamp: String? = null
        var sign: String? = null
    }
}
