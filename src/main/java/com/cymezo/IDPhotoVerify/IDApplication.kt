/*
 * Sets up process-wide state when the app starts. It keeps a weak reference to the application
 * context and a WeChat API object registered under Config2.WX_APP_ID in companion fields for other
 * code to read, then configures Umeng sharing for WeChat and Sina Weibo.
 */
package com.cymezo.IDPhotoVerify

import android.app.Application
import android.content.Context

import com.cymezo.IDPhotoVerify.config.Config as Config2
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.Config
import com.umeng.socialize.PlatformConfig
import com.umeng.socialize.UMShareAPI

import java.lang.ref.WeakReference

class IDApplication : Application() {
    companion object {
        /**
         * lateinit, so reading either field before onCreate has assigned it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var iwxapi: IWXAPI
        lateinit var applContext: WeakReference<Context>
    }
    override fun onCreate() {
        super.onCreate()
        applContext = WeakReference(applicationContext)
        regToWX()

        //微信分享

        // 【友盟微信分享】
        Config.DEBUG = false
        UMShareAPI.get(this)
        PlatformConfig.setWeixin(Config2.WX_APP_ID, "YOUR_WEIXIN_APP_SECRET")
        //新浪
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET", "http://sns.whalecloud.com")

    }

    private fun regToWX() {

        iwxapi = WXAPIFactory.createWXAPI(this, Config2.WX_APP_ID, false)
        iwxapi.registerApp(Config2.WX_APP_ID)
    }


}
