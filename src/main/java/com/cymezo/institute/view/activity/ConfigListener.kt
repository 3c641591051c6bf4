/*
 * Receives the online configuration pushed by the Umeng config agent and shows the raw JSON in an
 * info toast.
 */
package com.cymezo.institute.view.activity

import com.cymezo.institute.util.ToastUtil
import com.umeng.onlineconfig.UmengOnlineConfigureListener
import org.json.JSONObject

internal object ConfigListener : UmengOnlineConfigureListener {
        override fun onDataReceived(json: JSONObject?) {
            ToastUtil.instance.showInfo("json=$json")
        }
    }
