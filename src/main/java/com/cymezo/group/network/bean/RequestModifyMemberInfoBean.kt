package com.cymezo.group.network.bean

/** PATCH OAuth2/organization/members/{memberId}: the review result, 2 passed or 3 returned. */
class RequestModifyMemberInfoBean {
    var state: Int = 0
}
