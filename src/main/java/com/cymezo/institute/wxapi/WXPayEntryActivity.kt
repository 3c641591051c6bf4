package com.cymezo.institute.wxapi

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp

/**
 * Where WeChat answers a payment (the intent is handled as in WXEntryActivity): the result goes to
 * the paying screens as the local broadcast "wechat_payment_action" with code = errCode (0 paid, -2 cancelled).
 */
class WXPayEntryActivity : WXEntryActivity() {

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("wechat_payment_action").putExtra("code", resp.errCode))
        }
    }
}
