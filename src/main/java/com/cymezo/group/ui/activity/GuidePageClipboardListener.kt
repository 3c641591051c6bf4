/*
 * Treats clipboard text reported by the service as a share code. It records the code on the guide
 * page activity, empties the clipboard, then asks the activity's model for the matching
 * community's details.
 */
package com.cymezo.group.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.cymezo.group.service.ClipDataService

class GuidePageClipboardListener(val connection: GuidePageClipDataServiceConnection) :
    ClipDataService.OnClipboardListener {
    override fun onClipboardListener(clipData: String) {
        connection.activity.shareCode = clipData
        // Clear the clipboard so the same share code is not picked up again
        (connection.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
            ClipData.newPlainText("123", "")
        )
        connection.activity.model.getViewCommunityDetails(clipData)
    }
}
