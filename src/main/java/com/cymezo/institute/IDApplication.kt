package com.cymezo.institute

import android.content.Context
import com.cymezo.IDPhotoVerify.DetectionApplication
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.lang.ref.WeakReference

/**
 * The program's application class. On top of DetectionApplication (crash reports, Fresco, Umeng
 * share, its own WeChat api) it takes over the role of the older com.cymezo.IDPhotoVerify.IDApplication
 * (weak application context, WeChat registration).
 */
class IDApplication : DetectionApplication() {

    companion object {
        /** WeChat app id the code registers with (same id as the pay and share requests use). */
        const val WX_APP_ID = "YOUR_WECHAT_APP_ID"

        lateinit var appContext: WeakReference<Context>

        lateinit var weChatApi: IWXAPI

        @JvmStatic
        fun getWxApi(): IWXAPI = weChatApi

        /** the application context, or null before the application is created */
        @JvmStatic
        fun context(): Context? = if (this::appContext.isInitialized) appContext.get() else null

        /**
         * Creates the WeChat api for the application context and registers the app id with it.
         */
        @JvmStatic
        fun regToWX(): IWXAPI {
            val api = WXAPIFactory.createWXAPI(appContext.get(), WX_APP_ID, false)
            api.registerApp(WX_APP_ID)
            weChatApi = api
            return api
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Set before any activity starts, so the companion's lateinit values are ready.
        appContext = WeakReference(applicationContext)
        regToWX()
    }
}
