package com.cymezo.group.network.bean

import java.io.Serializable

/** One custom item of a group member: the organiser's key (e.g. "姓名") and the member's value. */
class UserInfo : Serializable {
    var key: String = ""
    var value: String = ""
}
