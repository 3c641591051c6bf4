// Stand-in for Umeng OnlineConfig (vendor jar umeng-onlineconfig, not served by the registry): told when new
// online parameters arrive.
package com.umeng.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {
    void onDataReceived(JSONObject json);
}
