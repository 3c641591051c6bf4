// Stand-in for the OpenInstall SDK (vendor jar, not served by the registry): told the wake-up parameters of a link
// that opened the app, or the error.
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;
import com.fm.openinstall.model.Error;

public interface AppWakeUpListener {
    void onWakeUpFinish(AppData appData, Error error);
}
