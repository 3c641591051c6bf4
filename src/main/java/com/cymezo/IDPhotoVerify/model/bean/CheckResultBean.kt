package com.cymezo.IDPhotoVerify.model.bean

import com.cymezo.IDPhotoVerify.model.CheckResult
import com.cymezo.IDPhotoVerify.model.bean.base.BaseBean

/** Answer of a compliance check: check_result 1 = passed, 0 = failed; result holds the items. */
class CheckResultBean : BaseBean() {
    var error: String? = null
    var check_result: Int = 0
    var result: CheckResult? = null
}
