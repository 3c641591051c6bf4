/*
 * Binds the guide page to the clipboard-watching service. On connection it stores the binder on
 * the activity, attaches a clipboard listener and starts listening. On disconnection it stops
 * listening through the binder it stored.
 */
package com.cymezo.group.ui.activity

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.cymezo.group.service.ClipDataService
import com.cymezo.institute.util.ToastUtil

class GuidePageClipDataServiceConnection(val activity: GuidePageActivity) : ServiceConnection {
    override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
        ToastUtil.log("onServiceConnected：：componentName：：$componentName")
        // Any other binder (or none, as a host without the service gives) leaves nothing to listen to.
        activity.clipDataBinder = iBinder as? ClipDataService.ClipDataBinder
        // The listener keeps this connection so it can reach the activity when clipboard text
        // arrives.
        activity.clipDataBinder?.setOnClipboardListener(GuidePageClipboardListener(this))
        activity.clipDataBinder?.startListening()
    }

    override fun onServiceDisconnected(componentName: ComponentName?) {
        // The activity's binder field is left set, so a later connection replaces it.
        activity.clipDataBinder?.stopListening()
        ToastUtil.log("onServiceDisconnected：：componentName：：$componentName")
    }
}
