/*
 * Declares the older backend's calls for Retrofit. Each method returning an RxJava Observable
 * sends its request only when subscribed, once per subscription, and emits the parsed answer; the
 * single Call method runs on execute or enqueue. Retrofit encodes path values, so an id containing
 * a slash stays one segment. Payments go to three order families, order, print_order and
 * com_order, each with its own alipay and wechatpay endpoints.
 */
package com.cymezo.IDPhotoVerify.http

import com.cymezo.IDPhotoVerify.model.OrderDetail
import com.cymezo.IDPhotoVerify.model.WindowTip
import com.cymezo.IDPhotoVerify.model.bean.CheckResultBean
import com.cymezo.IDPhotoVerify.model.bean.ComPayBean
import com.cymezo.IDPhotoVerify.model.bean.ComWxPayBean
import com.cymezo.IDPhotoVerify.model.bean.CommentBean
import com.cymezo.IDPhotoVerify.model.bean.ComposingBean
import com.cymezo.IDPhotoVerify.model.bean.ConfirmBean
import com.cymezo.IDPhotoVerify.model.bean.ConfirmBean1
import com.cymezo.IDPhotoVerify.model.bean.FinalPicBean
import com.cymezo.IDPhotoVerify.model.bean.GenerateExtractCodeBean
import com.cymezo.IDPhotoVerify.model.bean.LocalOrderBean
import com.cymezo.IDPhotoVerify.model.bean.LocalOrderComposingBean
import com.cymezo.IDPhotoVerify.model.bean.PayBean
import com.cymezo.IDPhotoVerify.model.bean.PhoneNumber
import com.cymezo.IDPhotoVerify.model.bean.PromotionBean
import com.cymezo.IDPhotoVerify.model.bean.SignSpecBean
import com.cymezo.IDPhotoVerify.model.bean.SmudgeBean
import com.cymezo.IDPhotoVerify.model.bean.SpecBean
import com.cymezo.IDPhotoVerify.model.bean.UploadResultBean
import com.cymezo.IDPhotoVerify.model.bean.WxPayBean
import com.cymezo.IDPhotoVerify.model.bean.base.BaseBean
import com.cymezo.IDPhotoVerify.model.bean.base.ComposingAllBean
import com.cymezo.institute.model.bean.apiV2.UpOriginalBean
import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * The backend of the older generation (RetrofitProvider's base URL). Order ids and spec ids go in
 * the path, JSON bodies are sent as given, payment maps as form fields.
 */
interface HttpService {

    /**
     * Takes no parameters; the answer is parsed as PhoneNumber.
     */
    @GET("phone_number")
    fun getPhoneNumber(): Observable<PhoneNumber>

    /**
     * The answer is parsed as WindowTip.
     */
    @GET("window_tip")
    fun showWindowTip(): Observable<WindowTip>

    /**
     * The keyword is a path segment that Retrofit encodes. A search such as 25×35 is sent
     * percent-encoded, and a slash becomes %2F instead of starting a new segment.
     */
    @GET("specs/{keyword}")
    fun listSpecs(@Path("keyword") keyWord: String): Observable<SpecBean>

    /** {spec_id, file (Base64)} */
    @POST("check")
    fun checkSpecification(@Body body: RequestBody): Observable<CheckResultBean>

    /** {spec_id, file (Base64), version_number}; the raw answer. */
    @POST("upload")
    fun uploadPic(@Body body: RequestBody): Observable<ResponseBody>

    /** {spec_id, file (Base64), version_number} */
    @POST("upload")
    fun uploadSpecPic(@Body body: RequestBody): Observable<UploadResultBean>

    /**
     * Same endpoint as PaymentApi.getPromotion, returned here as an Observable.
     */
    @GET("promotion/{code}")
    fun checkPromotionCode(@Path("code") code: String): Observable<PromotionBean>

    /** {order_id, promotion_code, back_number} */
    @POST("extract_code")
    fun freeGetExtractCode(@Body body: RequestBody): Observable<GenerateExtractCodeBean>

    /**
     * Alipay for a print order. The map's entries are sent as URL-encoded form fields.
     */
    @FormUrlEncoded
    @POST("print_order/{id}/alipay")
    fun aliPayComposing(@Path("id") orderId: String, @FieldMap map: Map<String, String>): Observable<PayBean>

    /**
     * Alipay for an order of the order family; paymentContinue uses the alipay_continue path
     * instead.
     */
    @FormUrlEncoded
    @POST("order/{id}/alipay")
    fun payment(@Path("id") orderId: String, @FieldMap map: Map<String, String>): Observable<PayBean>

    /**
     * WeChat Pay for the order family, with the map sent as form fields.
     */
    @FormUrlEncoded
    @POST("order/{id}/wechatpay")
    fun wechatPay(@Path("id") orderId: String, @FieldMap map: Map<String, String>): Observable<WxPayBean>

    /**
     * WeChat Pay for a print order.
     */
    @FormUrlEncoded
    @POST("print_order/{id}/wechatpay")
    fun wechatPayComposing(@Path("id") orderId: String, @FieldMap map: Map<String, String>): Observable<WxPayBean>

    /**
     * Same path as PaymentApi.reportPayment, but the answer is parsed as ConfirmBean1.
     */
    @FormUrlEncoded
    @POST("order/{id}/confirm")
    fun paymentConfirm(@Path("id") orderId: String, @FieldMap map: Map<String, String>): Observable<ConfirmBean1>

    /**
     * Same endpoint as PaymentApi.getCommentConfig.
     */
    @GET("comment_control")
    fun activeShare(): Observable<CommentBean>

    /**
     * The id goes in the path and the version as a query, giving final_pic/ID?version_number=V.
     */
    @GET("final_pic/{id}")
    fun getFinalPic(@Path("id") code: String, @Query("version_number") version: String): Observable<FinalPicBean>

    /**
     * Fetches one spec by its id, whereas listSpecs searches by keyword.
     */
    @GET("spec/{id}")
    fun getSpecById(@Path("id") specId: String): Observable<SignSpecBean>

    /**
     * A POST with no body; only the id in the path is sent.
     */
    @POST("com_order/{id}/alipay")
    fun comAliPay(@Path("id") orderId: String): Observable<ComPayBean>

    /**
     * Like comAliPay, sent without a body.
     */
    @POST("com_order/{id}/wechatpay")
    fun comWechatPay(@Path("id") orderId: String): Observable<ComWxPayBean>

    /**
     * The continue variant of payment, on alipay_continue.
     */
    @FormUrlEncoded
    @POST("order/{id}/alipay_continue")
    fun paymentContinue(@Path("id") orderId: String, @FieldMap map: Map<String, String>): Observable<PayBean>

    /**
     * Confirms a com_order; the answer is parsed as ConfirmBean, not ConfirmBean1.
     */
    @FormUrlEncoded
    @POST("com_order/{id}/confirm")
    fun comConfirmOrder(@Path("id") orderId: String, @FieldMap map: Map<String, String>): Observable<ConfirmBean>

    /**
     * Returns the raw answer unparsed, so the caller reads and closes the body.
     */
    @FormUrlEncoded
    @POST("print_order/{id}/active")
    fun activeOrder(@Path("id") orderId: String, @FieldMap map: Map<String, String>): Observable<ResponseBody>

    /**
     * Fetches a print order's detail, the OrderDetail that ComposingInfoBinding.setOrderDetail
     * shows.
     */
    @GET("print_order/{id}")
    fun composingOrderDetail(@Path("id") orderIdPrint: String): Observable<OrderDetail>

    /** {order_id (print order), consignee_name, consignee_phone, consignee_addr, ...} */
    @POST("print_order/address")
    fun composingConfirm(@Body body: RequestBody): Observable<ComposingBean>

    /**
     * Returns the raw answer, like activeOrder.
     */
    @FormUrlEncoded
    @POST("print_order/{id}/pay_state")
    fun changePayState(@Path("id") orderId: String, @FieldMap map: Map<String, String>): Observable<ResponseBody>

    /** {order_list: [order ids]} */
    @POST("my_orders")
    fun myPhoto(@Body body: RequestBody): Observable<LocalOrderBean>

    /**
     * A POST with no body that returns the raw answer.
     */
    @POST("order/{id}/cancel")
    fun cancelPayment(@Path("id") orderId: String): Observable<ResponseBody>

    /** {order_list: [print order ids]} */
    @POST("print_orders/delete")
    fun deletePics(@Body body: RequestBody): Observable<BaseBean>

    /** {order_list: [print order ids], ...} */
    @POST("com_order")
    fun getComposingAllOrder(@Body body: RequestBody): Observable<ComposingAllBean>

    /** {order_list: [print order ids], version_number} */
    @POST("my_print_orders")
    fun myComposingPhoto(@Body body: RequestBody): Observable<LocalOrderComposingBean>

    /** Where to upload a picture: {code, key, url}; the bytes are PUT to url. */
    @GET("original_oss_url")
    fun requestUploadAddress(): Observable<UpOriginalBean>

    /**
     * The full address taken from requestUploadAddress replaces the base URL. Because the answer
     * is wrapped in Response, a non-2xx status arrives as a value rather than as an error, and the
     * caller must check the status code.
     */
    @PUT
    fun uploadImage(@Url url: String, @Body body: RequestBody): Observable<Response<ResponseBody>>

    /** {spec_id, ele_key, original_key, is_fair}: makes the ID photo of an uploaded picture. */
    @POST("smudge")
    fun requestSmudge(@Body body: RequestBody): Observable<SmudgeBean>

    /**
     * The continue variant of wechatPay, on wechatpay_continue.
     */
    @FormUrlEncoded
    @POST("order/{id}/wechatpay_continue")
    fun wechatPayContinue(@Path("id") orderId: String, @FieldMap map: Map<String, String>): Observable<WxPayBean>

    /** A picture file by its full address. */
    @Streaming
    @GET
    fun downloadFile(@Url url: String): Call<ResponseBody>

    /** {"email": ...}: the photo of a paid order sent by e-mail. */
    @POST("order/{id}/email")
    fun sendEmail(@Path("id") orderId: String, @Body body: RequestBody): Observable<BaseBean>
}
