package com.cymezo.group.network.bean

import com.cymezo.institute.model.bean.apiV2.BaseCode

/** Answer of POST OAuth2/wechat: code 200 when the WeChat account is bound. */
class ResponseWechatLoginBean : BaseCode()
