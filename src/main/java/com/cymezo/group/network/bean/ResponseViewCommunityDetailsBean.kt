package com.cymezo.group.network.bean

import com.cymezo.institute.model.bean.apiV2.BaseCode

/**
 * Answer of GET OAuth2/organization/share/{code}: the group behind a share code (end_time in
 * seconds) and whether this user has already joined it.
 */
class ResponseViewCommunityDetailsBean : BaseCode() {
    var join_state: Boolean = false
    var result: Result? = null

    class Result {
        var organization_name: String = ""
        var end_time: Long = 0
        var spec_name: String = ""
        var backgroup_name: String = ""
        var info_key: List<String> = ArrayList()
        var share_code: String = ""
    }
}
