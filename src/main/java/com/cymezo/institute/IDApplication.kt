package com.cymezo.institute

import android.app.Application
import android.content.Context
import com.facebook.cache.disk.DiskCacheConfig
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.Config
import com.umeng.socialize.PlatformConfig
import com.umeng.socialize.UMShareAPI
import okhttp3.OkHttpClient
import java.io.File
import java.lang.ref.WeakReference

/**
 * The program's application class. It takes over the roles of the older
 * com.cymezo.IDPhotoVerify.IDApplication (weak application context, WeChat registration) and
 * DetectionApplication (WeChat api set before any activity starts, Fresco, Umeng share).
 */
class IDApplication : Application() {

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
        // Set first, so the companion's lateinit values are ready before any activity starts.
        appContext = WeakReference(applicationContext)
        regToWX()
        // What DetectionApplication did for the older screens: crash reports, Fresco (their
        // SimpleDraweeViews), Umeng share with WeChat.
        MobclickAgent.setCatchUncaughtExceptions(true)
        initFresco()
        Config.DEBUG = false
        UMShareAPI.get(this)
        PlatformConfig.setWeixin(WX_APP_ID, "YOUR_WECHAT_APP_SECRET")
    }

    private fun initFresco() {
        val diskCacheConfig = DiskCacheConfig.newBuilder(this)
            .setBaseDirectoryPath(File(com.cymezo.IDPhotoVerify.config.Config.BASE_FOLDER_NAME))
            .setBaseDirectoryName("cacheFile")
            .setMaxCacheSize(100 * 1024 * 1024L)
            .setMaxCacheSizeOnLowDiskSpace(50 * 1024 * 1024L)
            .setMaxCacheSizeOnVeryLowDiskSpace(30 * 1024 * 1024L)
            .build()
        Fresco.initialize(this, OkHttpImagePipelineConfigFactory.newBuilder(this, OkHttpClient())
            .setMainDiskCacheConfig(diskCacheConfig)
            .build())
    }
}
