package com.cymezo.IDPhotoVerify.main

import com.cymezo.IDPhotoVerify.model.bean.base.BaseBean
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The backend call of the extract page that HttpService does not hold: the paid photo of an order
 * sent to an e-mail address ({"email": ...}).
 */
interface ExtractPicApi {

    @POST("order/{id}/email")
    fun sendEmail(@Path("id") orderId: String, @Body body: RequestBody): Observable<BaseBean>
}
