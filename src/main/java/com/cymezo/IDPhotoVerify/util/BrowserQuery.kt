package com.cymezo.IDPhotoVerify.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri

/**
 * Which browsers and apps the device has: browsers that can show Custom Tabs, WeChat, app markets.
 */
object BrowserQuery {
    private const val CUSTOM_TABS_SERVICE = "android.support.customtabs.action.CustomTabsService"
    private const val WECHAT_PACKAGE = "com.tencent.mm"
    private const val QQ_MARKET = "com.tencent.android.qqdownloader"
    private const val MARKET_360 = "com.qihoo.appstore"

    /** The browsers that offer the Custom Tabs service. */
    @JvmStatic
    fun queryBrowsers(context: Context): List<ResolveInfo> {
        val pm = context.packageManager
        val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"))
        return pm.queryIntentActivities(viewIntent, 0).filter {
            val service = Intent(CUSTOM_TABS_SERVICE).setPackage(it.activityInfo.packageName)
            pm.resolveService(service, 0) != null
        }
    }

    /** The answers of goToMarket: which market took the request, or none. */
    interface MarketCallback {
        fun onQQMarket()
        fun on360Market()
        fun onMarketNotFound()
    }

    object AppInstallChecker {

        /** Package names of the browsers that offer Custom Tabs. */
        @JvmStatic
        fun getPackageNames(context: Context): List<String> =
                queryBrowsers(context).map { it.activityInfo.packageName }

        @JvmStatic
        fun isWechatInstalled(context: Context): Boolean = isInstalled(context, WECHAT_PACKAGE)

        /** Opens WeChat's start screen; tells the user when WeChat is missing. */
        @JvmStatic
        fun openWeChat(context: Context) {
            try {
                val intent = Intent(Intent.ACTION_MAIN)
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.component = ComponentName(WECHAT_PACKAGE, "com.tencent.mm.ui.LauncherUI")
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                LogUtil.showToast("请先安装微信！")
            }
        }

        /** Opens this app's page in the QQ market, else the 360 market; else reports none. */
        @JvmStatic
        fun goToMarket(activity: Activity, callback: MarketCallback) {
            val uri = Uri.parse("market://details?id=" + activity.packageName)
            val market = when {
                isInstalled(activity, QQ_MARKET) -> QQ_MARKET
                isInstalled(activity, MARKET_360) -> MARKET_360
                else -> null
            }
            if (market == null) {
                callback.onMarketNotFound()
                return
            }
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, uri).setPackage(market))
                if (market == QQ_MARKET) callback.onQQMarket() else callback.on360Market()
            } catch (e: ActivityNotFoundException) {
                callback.onMarketNotFound()
            }
        }

        private fun isInstalled(context: Context, packageName: String): Boolean {
            return try {
                context.packageManager.getPackageInfo(packageName, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
    }
}
