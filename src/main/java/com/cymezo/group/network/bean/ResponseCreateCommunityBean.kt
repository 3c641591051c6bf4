package com.cymezo.group.network.bean

import com.cymezo.institute.model.bean.apiV2.BaseCode

/** Answer of POST OAuth2/organization: the new group's id. */
class ResponseCreateCommunityBean : BaseCode() {
    var result: Result? = null

    class Result {
        var organization_id: Int = 0
    }
}
