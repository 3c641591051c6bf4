/*
 * The url is checked before the intent is built, and a handling app is looked up before the
 * launch. A blank url or a device without a browser therefore ends in a warning toast rather than
 * a start.
 */
package com.cymezo.institute.util

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens a web page in the device's browser.
 */
object BrowserHelper {

    @JvmStatic
    fun openUrl(url: String?, context: Context) {
        if (url.isNullOrBlank()) {
            ToastUtil.showWarning("链接地址为空")
            return
        }
        // NEW_TASK lets a context that is not an activity start the browser.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        } else {
            ToastUtil.showWarning("未找到浏览器")
        }
    }
}
