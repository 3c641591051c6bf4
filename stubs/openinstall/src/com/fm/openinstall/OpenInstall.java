// Stand-in for the OpenInstall SDK (vendor jar, not served by the registry). getWakeUp reads the wake-up
// parameters of the link that opened the app. There is no OpenInstall server here, so the link's own query
// parameters channelCode and bindData stand in for the server's answer. Intents without a link, and intents the app
// itself launched (extra "openinstall_intent"), are no wake-up and are not reported.
package com.fm.openinstall;

import android.content.Intent;
import android.net.Uri;

import com.fm.openinstall.listener.AppWakeUpListener;
import com.fm.openinstall.model.AppData;

public class OpenInstall {
    private OpenInstall() {
    }

    public static boolean getWakeUp(Intent intent, AppWakeUpListener listener) {
        if (intent == null || listener == null || intent.getBooleanExtra("openinstall_intent", false)) return false;
        Uri uri = intent.getData();
        if (uri == null || uri.isOpaque()) return false;
        AppData appData = new AppData();
        String channel = uri.getQueryParameter("channelCode");
        String data = uri.getQueryParameter("bindData");
        appData.setChannel(channel == null ? "" : channel);
        appData.setData(data == null ? "" : data);
        listener.onWakeUpFinish(appData, null);
        return true;
    }
}
