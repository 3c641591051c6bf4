package com.cymezo.group.network.bean

import java.io.Serializable

/**
 * One member's photo in a group: state 1 not reviewed, 2 passed, 3 returned; create_time in
 * milliseconds.
 */
class CommunityPhotoDetailsBean : Serializable {
    var url: String = ""
    var member_info: String = ""
    var state: Int = 0
    var member_id: Int = 0
    var create_time: Long = 0
}
