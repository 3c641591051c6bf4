package com.cymezo.IDPhotoVerify.main

import com.cymezo.IDPhotoVerify.model.bean.base.BaseBean
import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Backend calls of the paid photo that HttpService does not hold (made with RetrofitProvider): a
 * picture file fetched by its full address, and the photo of an order sent to an e-mail address
 * ({"email": ...}).
 */
interface OrderPhotoApi {

    @Streaming
    @GET
    fun downloadFile(@Url url: String): Call<ResponseBody>

    @POST("order/{id}/email")
    fun sendEmail(@Path("id") orderId: String, @Body body: RequestBody): Observable<BaseBean>
}
