package com.cymezo.group.network.bean

import java.io.Serializable

/**
 * One row of "my groups" (created) or "my uploads" (joined): end_time in seconds;
 * organization_state 0 ended, 1 under review, 2 reviewed, 3 returned.
 */
class CommunityInfoBean : Serializable {
    var organization_id: Int = 0
    var member_id: Int = 0
    var share_code: String = ""
    var owner_code: String = ""
    var custom_params: CustomParamsSpec? = null
    var coupon_code: String? = null
    var member_info: String? = null
    var url: String? = null
    var organization_name: String = ""
    var quota_used: Int = 0
    var count: Int = 0
    var end_time: Long = 0
    var organization_state: Int = 0
}
