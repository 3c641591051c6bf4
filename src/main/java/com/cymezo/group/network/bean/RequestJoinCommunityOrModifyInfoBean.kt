package com.cymezo.group.network.bean

/**
 * POST OAuth2/organization/share_code/{code}/members: join a group or change what was sent,
 * with the member's items, an uploaded photo's key or a paid order's id (unset fields are left out).
 */
class RequestJoinCommunityOrModifyInfoBean {
    var user_info: MutableList<UserInfo> = mutableListOf()
    var image_key: String? = null
    var order_id: String? = null
}
