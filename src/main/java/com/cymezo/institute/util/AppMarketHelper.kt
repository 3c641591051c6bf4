package com.cymezo.institute.util

import android.content.Context
import android.content.pm.PackageManager

/**
 * Which outside apps are installed. The app index names the app: 1 WeChat (its login, share and
 * pay), 0 QQ, 2 Alipay. isAppInstalled, isInstalled, isCanUseWxPay, supportsWechatPay and
 * isAvailable are the same check.
 */
object AppMarketHelper {

    @JvmStatic
    val instance: AppMarketHelper get() = this

    private fun packageOf(app: Int): String = when (app) {
        0 -> "com.tencent.mobileqq"
        2 -> "com.eg.android.AlipayGphone"
        else -> "com.tencent.mm"
    }

    @JvmStatic
    fun isAppInstalled(context: Context, app: Int): Boolean = try {
        context.packageManager.getPackageInfo(packageOf(app), 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    @JvmStatic
    fun isInstalled(context: Context, app: Int) = isAppInstalled(context, app)

    @JvmStatic
    fun isCanUseWxPay(context: Context, app: Int) = isAppInstalled(context, app)

    @JvmStatic
    fun supportsWechatPay(context: Context, app: Int) = isAppInstalled(context, app)

    @JvmStatic
    fun isAvailable(context: Context, app: Int) = isAppInstalled(context, app)

    /** After a share code was copied to the clipboard. */
    @JvmStatic
    fun showCopySuccess(context: Context) {
        AppContext.set(context)
        ToastUtil.showSuccess("复制成功")
    }
}
