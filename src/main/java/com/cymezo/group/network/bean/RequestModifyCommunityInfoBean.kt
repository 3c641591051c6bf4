package com.cymezo.group.network.bean

/** PATCH OAuth2/organization/organization_id/{id}: a new deadline (seconds) or state (2 = deleted); unset fields are left out. */
class RequestModifyCommunityInfoBean {
    var deadline: Long? = null
    var state: Int? = null
}
