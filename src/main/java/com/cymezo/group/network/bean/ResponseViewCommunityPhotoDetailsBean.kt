package com.cymezo.group.network.bean

import com.cymezo.institute.model.bean.apiV2.BaseCode

/** Answer of GET OAuth2/organization/organization_id/{id}/photos: the organiser's view of a group. */
class ResponseViewCommunityPhotoDetailsBean : BaseCode() {
    var result: Result? = null

    class Result {
        var owner_code: String = ""
        var share_code: String = ""
        var organization_name: String = ""
        var quota_used: Int = 0
        var count: Int = 0
        var photos: List<CommunityPhotoDetailsBean> = ArrayList()
    }
}
