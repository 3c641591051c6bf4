package com.cymezo.group.network.bean

import com.cymezo.institute.model.bean.apiV2.BaseCode

/** Answer of POST …/share_code/{code}/members: the member's id and the spec to shoot for. */
class ResponseJoinCommunityOrModifyInfoBean : BaseCode() {
    var member_id: Int = 0
    var custom_params: CustomParamsSpec? = null
}
