// Stand-in for the OpenInstall SDK (vendor jar, not served by the registry): a wake-up listener that only hears of
// successful wake-ups.
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;
import com.fm.openinstall.model.Error;

public abstract class AppWakeUpAdapter implements AppWakeUpListener {
    public abstract void onWakeUp(AppData appData);

    @Override
    public void onWakeUpFinish(AppData appData, Error error) {
        if (error == null && appData != null) onWakeUp(appData);
    }
}
