// Stand-in for Baidu's app update SDK (vendor jar com.baidu.aiupdatesdk, not served by the registry). There is no
// Baidu market here, so it never offers a new version: a check answers null ("no update") and a direct update says
// the app is up to date.
package com.baidu.aiupdatesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class AIUpdateSDK {
    private AIUpdateSDK() {
    }

    public static void updateCheck(Context context, CheckUpdateCallback callback) {
        if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.onCheckUpdateCallback(null));
    }

    public static void updateDirectly(Context context) {
        Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
    }
}
