package com.cymezo.IDPhotoVerify.api

import com.cymezo.IDPhotoVerify.model.bean.PayBean
import com.cymezo.IDPhotoVerify.model.bean.WxPayBean
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

/** Orders made from own photos: the picture goes with the payment ({order_id, back_number, file}). */
interface PhotoApi {
    @GET
    fun download(@Url url: String): Call<ResponseBody>

    @POST("photo_order/alipay")
    fun alipay(@Body body: RequestBody): Call<PayBean>

    @POST("photo_order/wechatpay")
    fun wechatPay(@Body body: RequestBody): Call<WxPayBean>
}
