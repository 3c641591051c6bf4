/*
 * Wraps six HttpService Observable endpoints for the preview and search screens. Each method hands
 * its two consumers to request and returns the Disposable, which the caller can dispose to stop
 * the answer arriving. Several of these calls reach the same endpoints as HttpFactory. This
 * top-level object is separate from HttpFactory.ApiClient, which has the same name.
 */
package com.cymezo.institute.http

import com.cymezo.institute.model.bean.apiV2.AppSwitchBean
import com.cymezo.institute.model.bean.apiV2.HotSpecsBean
import com.cymezo.institute.model.bean.apiV2.ManufactureBean
import com.cymezo.institute.model.bean.apiV2.ManufactureDoneBean
import com.cymezo.institute.model.bean.apiV2.PlatformBean
import com.cymezo.institute.model.bean.apiV2.SearchSpecKeyBean
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import okhttp3.RequestBody

/**
 * Rx wrappers for the preview and search screens (io scheduler, answer on the main thread).
 */
object ApiClient {
    /**
     * A getter, so each access calls HttpServiceProvider.apiService() again rather than keeping
     * one instance.
     */
    private val api: HttpService
        get() = HttpServiceProvider.apiService()

    /**
     * The same app_switch request as HttpFactory.getAppSwitch.
     */
    @JvmStatic
    fun appSwitch(next: Consumer<AppSwitchBean>, err: Consumer<Throwable>): Disposable =
            api.appSwitch().request(next, err)

    /**
     * Posts to platform, the same endpoint that HttpFactory.ApiClient.getPlatform uses.
     */
    @JvmStatic
    fun getPlatformParams(body: RequestBody, next: Consumer<PlatformBean>, err: Consumer<Throwable>): Disposable =
            api.platformParams(body).request(next, err)

    /** makes the photo in one request (body: ManufactureRequestBean) */
    @JvmStatic
    fun manufacture(body: RequestBody, next: Consumer<ManufactureBean>, err: Consumer<Throwable>): Disposable =
            api.manufacture(body).request(next, err)

    /** the serial number of a made photo (body: ManufactureDoneRequestBean) */
    @JvmStatic
    fun manufactureDone(body: RequestBody, next: Consumer<ManufactureDoneBean>, err: Consumer<Throwable>): Disposable =
            api.manufactureDone(body).request(next, err)

    /** hot search words */
    @JvmStatic
    fun getHotSpecs(next: Consumer<HotSpecsBean>, err: Consumer<Throwable>): Disposable =
            api.hotWords().request(next, err)

    /**
     * Retrofit URL-encodes the keyword into the specs/{keyword} path segment.
     */
    @JvmStatic
    fun getSearchSpecKey(keyword: String, next: Consumer<SearchSpecKeyBean>, err: Consumer<Throwable>): Disposable =
            api.searchSpecKey(keyword).request(next, err)
}
