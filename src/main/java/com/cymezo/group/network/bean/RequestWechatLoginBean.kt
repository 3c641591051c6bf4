package com.cymezo.group.network.bean

/** POST OAuth2/wechat: the code WeChat's authorisation gave. */
class RequestWechatLoginBean {
    var code: String = ""
}
