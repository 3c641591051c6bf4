package com.cymezo.group.network.bean

import com.cymezo.institute.model.bean.apiV2.BaseCode

/** Answer of GET OAuth2/organization: the groups this user created. */
class ResponseViewListOfCommunityBean : BaseCode() {
    var result: List<CommunityInfoBean>? = null
}
