package com.cymezo.institute.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Installed-app checks and the app's page in an app market (for rating and updating).
 */
object APKUtil {

    interface ShareToMarket {
        fun onQQMarketSuccess()
        fun onOtherMarketSuccess()
        fun onFailed()
    }

    private const val QQ_MARKET = "com.tencent.android.qqdownloader"

    @JvmStatic
    fun isAppInstalled(context: Context, app: Int) = AppMarketHelper.isAppInstalled(context, app)

    /**
     * Opens this app's page in Tencent's app market when it is installed, else in any app that
     * handles market:// links; reports which one, or onFailed when there is none.
     */
    @JvmStatic
    fun shareToMarket(context: Context, listener: ShareToMarket) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            val qq = Intent(intent).setPackage(QQ_MARKET)
            if (qq.resolveActivity(context.packageManager) != null) {
                context.startActivity(qq)
                listener.onQQMarketSuccess()
            } else if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
                listener.onOtherMarketSuccess()
            } else {
                listener.onFailed()
            }
        } catch (e: ActivityNotFoundException) {
            listener.onFailed()
        }
    }
}
