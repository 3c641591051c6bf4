/*
 * Receives the WeChat SDK's callbacks. The intent of each launch, and of each new intent, is
 * passed to IDApplication.weChatApi, which calls onReq or onResp here. The activity then finishes
 * at once, so no screen of its own stays open. Only login answers are forwarded;
 * WXPayEntryActivity reuses this intent handling and overrides onResp.
 */
package com.cymezo.institute.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cymezo.institute.IDApplication
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * Where WeChat answers this app (package's wxapi). A login answer goes to the waiting screens as the local
 * broadcast "1" with code and errCode.
 */
open class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        IDApplication.weChatApi.handleIntent(intent, this)
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so a later getIntent returns it rather than the launch intent.
        setIntent(intent)
        IDApplication.weChatApi.handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        // Answers that are not SendAuth responses are dropped.
        if (resp is SendAuth.Resp) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(1.toString())
                .putExtra("code", resp.code).putExtra("errCode", resp.errCode))
        }
    }
}
