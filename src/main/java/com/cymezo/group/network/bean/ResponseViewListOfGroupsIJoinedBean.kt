package com.cymezo.group.network.bean

import com.cymezo.institute.model.bean.apiV2.BaseCode

/** Answer of GET OAuth2/organization/members: the groups this user joined. */
class ResponseViewListOfGroupsIJoinedBean : BaseCode() {
    var data: List<CommunityInfoBean>? = null
}
