package com.cymezo.IDPhotoVerify.api

import com.cymezo.IDPhotoVerify.model.bean.CommentBean
import com.cymezo.IDPhotoVerify.model.bean.GenerateExtractCodeBean
import com.cymezo.IDPhotoVerify.model.bean.PayBean
import com.cymezo.IDPhotoVerify.model.bean.PromotionBean
import com.cymezo.IDPhotoVerify.model.bean.WxPayBean
import com.cymezo.IDPhotoVerify.model.bean.base.BaseBean
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/** The e-photo order's payment calls (same endpoints as http/HttpService), as Retrofit Calls. */
interface PaymentApi {
    /** Extraction code without paying (free by promotion code). */
    @POST("extract_code")
    fun generateExtractCode(@Body body: RequestBody): Call<GenerateExtractCodeBean>

    @FormUrlEncoded
    @POST("order/{id}/alipay")
    fun alipay(@Path("id") orderId: String, @FieldMap map: Map<String, String>): Call<PayBean>

    @FormUrlEncoded
    @POST("order/{id}/wechatpay")
    fun wechatPay(@Path("id") orderId: String, @FieldMap map: Map<String, String>): Call<WxPayBean>

    /** Reports a finished payment (channel, pay_type) so the order is confirmed. */
    @FormUrlEncoded
    @POST("order/{id}/confirm")
    fun reportPayment(@Path("id") orderId: String, @FieldMap map: Map<String, String>): Call<BaseBean>

    @GET("promotion/{code}")
    fun getPromotion(@Path("code") code: String): Call<PromotionBean>

    /** Whether the share / market-comment discounts are on (control_status). */
    @GET("comment_control")
    fun getCommentConfig(): Call<CommentBean>
}
