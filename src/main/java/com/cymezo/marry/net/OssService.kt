package com.cymezo.marry.net

import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.PUT
import retrofit2.http.Url

/** Uploads to the signed OSS urls the API hands out (GET original_oss_url gives the url and the key). */
interface OssService {
    /** PUTs the bytes to the signed url. */
    @PUT
    fun upOSSCall(@Url url: String, @Body body: RequestBody): Call<ResponseBody>

    @PUT
    fun upOSS(@Url url: String, @Body body: RequestBody): Observable<Response<ResponseBody>>
}
