package com.cymezo.IDPhotoVerify.api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

/** Downloads of the made pictures (full URL). */
interface ApiService {
    @GET
    fun downloadImage(@Url url: String): Call<ResponseBody>
}
