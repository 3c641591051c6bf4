/*
 * Sets up process-wide services once, when the application process starts. It stores the
 * application context in a static field and turns on uncaught-exception capture in the analytics
 * agent. It registers a WeChat API handle, configures Fresco with an OkHttp-backed pipeline and a
 * size-capped disk cache, and then initializes the share API and its WeChat platform keys.
 * appContext and wxApi are public statics, so they stay null until onCreate has run.
 */
package com.cymezo.IDPhotoVerify;

import android.app.Application;
import android.content.Context;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.io.File;

import okhttp3.OkHttpClient;

public class DetectionApplication extends Application{


    /**
     * Assigned once in onCreate; as a static taken from the Application, it holds the
     * application-wide context rather than any activity.
     */
    public static Context appContext;
    public static IWXAPI wxApi;
    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        MobclickAgent.setCatchUncaughtExceptions(true);

        initWeChat();
        initFresco();
        Config.DEBUG = false;

        UMShareAPI.get(this);

        //微信
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
    }

    /**
     * Fresco has to be initialized before any drawee view is used, which is why this runs from
     * Application.onCreate. The disk cache lives in a "cacheFile" directory under the configured
     * base folder and is capped at 100 MB normally, 50 MB on low disk space and 30 MB on very low
     * disk space.
     */
    private void initFresco() {
        //初始化Fresco
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(this)
                .setBaseDirectoryPath(new File(com.cymezo.IDPhotoVerify.config.Config.INSTANCE.getBASE_FOLDER_NAME()))
                .setBaseDirectoryName("cacheFile")
                .setMaxCacheSize(100 * 1024 * 1024L)//缓存最大值
                .setMaxCacheSizeOnLowDiskSpace(50 * 1024 * 1024L)
                .setMaxCacheSizeOnVeryLowDiskSpace(30 * 1024 * 1024L)
                .build();
        // Network image fetches go through a newly built OkHttpClient that is separate from any
        // client used elsewhere.
        ImagePipelineConfig imagePipelineConfig = OkHttpImagePipelineConfigFactory.newBuilder(this,
                new OkHttpClient())
                .setMainDiskCacheConfig(diskCacheConfig)
                .build();
        Fresco.initialize(this, imagePipelineConfig);
    }

    /**
     * The handle is created with signature checking off, then registered under the same app id;
     * wxApi is non-null once this returns.
     */
    private void initWeChat() {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

}
