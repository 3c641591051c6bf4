/*
 * Declares the institute API for Retrofit. Each path is relative to the base URL, except in
 * methods taking @Url, which use the given address as is. Many paths are declared two or three
 * times with different return types (Call, suspend, Observable), so the same request can be made
 * from callback code, coroutines or Rx. Changing one path or body therefore means changing each of
 * its twins. With @Path, Retrofit URL-encodes the value into the segment.
 */
package com.cymezo.institute.http

import com.cymezo.institute.model.bean.apiV2.AdverBean
import com.cymezo.institute.model.bean.apiV2.AliPayBean
import com.cymezo.institute.model.bean.apiV2.AppSwitchBean
import com.cymezo.institute.model.bean.apiV2.BackColorBean
import com.cymezo.institute.model.bean.apiV2.BaseCode
import com.cymezo.institute.model.bean.apiV2.CheckBean
import com.cymezo.institute.model.bean.apiV2.ClothesBean
import com.cymezo.institute.model.bean.apiV2.ClothesListBean
import com.cymezo.institute.model.bean.apiV2.ConfirmOrderBean
import com.cymezo.institute.model.bean.apiV2.CropBean
import com.cymezo.institute.model.bean.apiV2.CropSpecBean
import com.cymezo.institute.model.bean.apiV2.EleOrderListBean
import com.cymezo.institute.model.bean.apiV2.HotSpecBean
import com.cymezo.institute.model.bean.apiV2.HotSpecsBean
import com.cymezo.institute.model.bean.apiV2.LinkBean
import com.cymezo.institute.model.bean.apiV2.ManufactureBean
import com.cymezo.institute.model.bean.apiV2.ManufactureDoneBean
import com.cymezo.institute.model.bean.apiV2.ModifyFileOrder
import com.cymezo.institute.model.bean.apiV2.OrderInfoEleBean
import com.cymezo.institute.model.bean.apiV2.OrderStateBean
import com.cymezo.institute.model.bean.apiV2.PhoneNumberBean
import com.cymezo.institute.model.bean.apiV2.PlatformBean
import com.cymezo.institute.model.bean.apiV2.ProblemBean
import com.cymezo.institute.model.bean.apiV2.ReplaceBean
import com.cymezo.institute.model.bean.apiV2.SearchSpecIdBean
import com.cymezo.institute.model.bean.apiV2.SearchSpecKeyBean
import com.cymezo.institute.model.bean.apiV2.SpecsGroupBean
import com.cymezo.institute.model.bean.apiV2.Task
import com.cymezo.institute.model.bean.apiV2.UpOriginalBean
import com.cymezo.institute.model.bean.apiV2.VersionBean
import com.cymezo.institute.model.bean.apiV2.WechatPayBean
import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * The institute API (base HttpServiceProvider.BASE_URL). Bodies are JSON (toRequestJson).
 * Each endpoint is offered in the forms its callers use: Call (with retrofit2.await), suspend, or
 * Observable (through HttpFactory / ApiClient).
 */
interface HttpService {

    // ---- uploads: GET original_oss_url gives {code, key, url}; the bytes are PUT to url ----

    @GET("original_oss_url")
    fun upOriginal(): Call<UpOriginalBean>

    /**
     * The same endpoint as upOriginal.
     */
    @GET("original_oss_url")
    fun upOriginOSS(): Call<UpOriginalBean>

    /**
     * The same endpoint again, under a third name.
     */
    @GET("original_oss_url")
    fun requestOriginalUpload(): Call<UpOriginalBean>

    /**
     * The Rx form, used by HttpFactory.getOssToken.
     */
    @GET("original_oss_url")
    fun ossToken(): Observable<UpOriginalBean>

    @PUT
    fun uploadImage(@Url url: String, @Body body: RequestBody): Observable<Response<ResponseBody>>

    @Streaming
    @GET
    fun downloadPhoto(@Url url: String): Call<ResponseBody>

    /**
     * The identical request to downloadPhoto.
     */
    @Streaming
    @GET
    fun downloadIdPhoto(@Url url: String): Call<ResponseBody>

    // ---- app settings and pages ----

    @GET("app_switch")
    fun appSwitch(): Observable<AppSwitchBean>

    /**
     * The type becomes the path segment of advert/{type}.
     */
    @GET("advert/{type}")
    fun advert(@Path("type") type: String): Observable<AdverBean>

    /**
     * Because this is a suspend function, Retrofit throws on a non-2xx answer instead of returning
     * it, so callers need to catch the exception.
     */
    @GET("link/{type}")
    suspend fun getLink(@Path("type") type: String): LinkBean

    /**
     * The Rx twin of getLink.
     */
    @GET("link/{type}")
    fun link(@Path("type") type: String): Observable<LinkBean>

    /**
     * Used by HttpFactory.checkVersion.
     */
    @GET("version")
    fun version(): Observable<VersionBean>

    @GET("phone_number")
    fun phoneNumber(): Observable<PhoneNumberBean>

    /**
     * The same pattern as advert, with the type placed in the path.
     */
    @GET("problems/{type}")
    fun problems(@Path("type") type: String): Observable<ProblemBean>

    /**
     * Feedback only gets back a BaseCode.
     */
    @POST("feedback")
    fun feedback(@Body body: RequestBody): Observable<BaseCode>

    // ---- specs ----

    @GET("hot_specs")
    fun hotSpec(): Observable<HotSpecBean>

    /**
     * Note the different path and bean from hotSpec: hot_words gives HotSpecsBean.
     */
    @GET("hot_words")
    fun hotWords(): Observable<HotSpecsBean>

    /**
     * The Call form of the keyword search; searchSpecKey is its Rx twin.
     */
    @GET("specs/{keyword}")
    fun searchSpecs(@Path("keyword") keyword: String): Call<SearchSpecKeyBean>

    @GET("specs/{keyword}")
    fun searchSpecKey(@Path("keyword") keyword: String): Observable<SearchSpecKeyBean>

    /**
     * The singular spec/ path takes an id, whereas specs/ above takes a keyword.
     */
    @GET("spec/{spec_id}")
    fun searchSpecId(@Path("spec_id") specId: Int): Observable<SearchSpecIdBean>

    /**
     * Read by HttpFactory.getSpecsGroup.
     */
    @GET("specs_group")
    fun specsGroupInfo(): Observable<SpecsGroupBean>

    /**
     * Available in Call form only.
     */
    @GET("background_color")
    fun getBackColor(): Call<BackColorBean>

    /**
     * The Call twin of cropSpec.
     */
    @GET("crop_specs")
    fun getCropSpec(): Call<CropSpecBean>

    @GET("crop_specs")
    fun cropSpec(): Observable<CropSpecBean>

    /**
     * The same path as clothesList, but decoded as ClothesListBean.
     */
    @GET("clothes")
    suspend fun fetchClothes(): ClothesListBean

    @GET("clothes")
    fun clothesList(): Observable<ClothesBean>

    // ---- making the photo ----

    @POST("manufacture_task")
    fun createManufactureTask(@Body body: RequestBody): Call<Task>

    /**
     * Looks up a manufacture task's result by the task id in the path; it pairs with the POST to
     * manufacture_task.
     */
    @GET("manufacture_task/{task_id}")
    fun getManufactureResult(@Path("task_id") taskId: String): Call<ManufactureBean>

    /** makes the photo in one request (no task to poll) */
    @POST("manufacture")
    fun manufacture(@Body body: RequestBody): Observable<ManufactureBean>

    /**
     * The Call form of serial_number; manufactureDone is its Rx twin.
     */
    @POST("serial_number")
    fun serialNumber(@Body body: RequestBody): Call<ManufactureDoneBean>

    @POST("serial_number")
    fun manufactureDone(@Body body: RequestBody): Observable<ManufactureDoneBean>

    /**
     * The Call form of platform; platformParams is its Rx twin.
     */
    @POST("platform")
    fun platform(@Body body: RequestBody): Call<PlatformBean>

    @POST("platform")
    fun platformParams(@Body body: RequestBody): Observable<PlatformBean>

    /** print layout with consignee and number of sheets (from the print page) */
    @POST("platform/print_image")
    fun printImage(@Body body: RequestBody): Observable<PlatformBean>

    /**
     * Used by HttpFactory.checkImage.
     */
    @POST("check_image")
    fun checkImage(@Body body: RequestBody): Observable<CheckBean>

    /**
     * Gets the backgrounds; the order for them goes to replace_background/order.
     */
    @POST("replace_background")
    fun replaceBackground(@Body body: RequestBody): Observable<ReplaceBean>

    // ---- orders ----

    @POST("crop_order")
    fun cropGenerateOrders(@Body body: RequestBody): Observable<CropBean>

    /**
     * Shares CropBean as its answer type with crop_order.
     */
    @POST("replace_background/order")
    fun replaceBackgroundOrder(@Body body: RequestBody): Observable<CropBean>

    /**
     * Suspend only; modify_file_size has no Call or Observable form here.
     */
    @POST("modify_file_size")
    suspend fun modifyFileSize(@Body body: RequestBody): ModifyFileOrder

    /**
     * POST order/electronic creates an order, while orders/electronic (the next method) lists
     * them.
     */
    @POST("order/electronic")
    fun confirmElectronicOrder(@Body body: RequestBody): Observable<ConfirmOrderBean>

    @GET("orders/electronic")
    fun eleOrderList(): Observable<EleOrderListBean>

    /**
     * The suspend and Rx (orderInfo) forms of the same order lookup.
     */
    @GET("order/{order_id}")
    suspend fun queryOrderInfo(@Path("order_id") orderId: String): OrderInfoEleBean

    @GET("order/{order_id}")
    fun orderInfo(@Path("order_id") orderId: String): Observable<OrderInfoEleBean>

    /**
     * A DELETE on the same path as the order lookup.
     */
    @DELETE("order/{order_id}")
    fun deleteOrder(@Path("order_id") orderId: String): Observable<BaseCode>

    /**
     * Used by HttpFactory.ApiClient.getOrderState.
     */
    @GET("order/{order_id}/state")
    fun orderState(@Path("order_id") orderId: String): Observable<OrderStateBean>

    /**
     * The two payment requests differ only in their last path segment: alipay or wechat_pay.
     */
    @GET("order/{order_id}/alipay")
    fun aliPay(@Path("order_id") orderId: String): Observable<AliPayBean>

    @GET("order/{order_id}/wechat_pay")
    fun wechatPay(@Path("order_id") orderId: String): Observable<WechatPayBean>
}
