package com.cymezo.IDPhotoVerify.util

import android.content.Context
import android.content.pm.PackageManager

/**
 * Values of the manifest's application meta-data (e.g. the distribution channel UMENG_CHANNEL).
 */
object ChannelUtil {

    /** The meta-data value of key, or null when the manifest has none. */
    @JvmStatic
    fun getValue(context: Context, key: String): String? {
        return try {
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            info.metaData?.get(key)?.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    /** The meta-data value of key, or "" when the manifest has none. */
    @JvmStatic
    fun getChannel(context: Context, key: String): String = getValue(context, key) ?: ""
}
