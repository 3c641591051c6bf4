package com.cymezo.shape.network

import com.cymezo.institute.model.bean.apiV2.LinkBean
import com.cymezo.institute.model.bean.apiV2.UpOriginalBean
import com.cymezo.shape.network.bean.RpHeadPhoto
import com.cymezo.shape.network.bean.RpShapeBackground
import com.cymezo.shape.network.bean.RpShapeImage
import com.cymezo.shape.network.bean.RpShapeModels
import com.cymezo.shape.network.bean.RpShapeSerialNumber
import com.cymezo.shape.network.bean.RpShapeSpec
import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Url

/** The portrait ("形象照") endpoints of the API (relative to its base url, .../api/V2/). Bodies are JSON. */
interface ShapeHttpInterface {

    /** Model photos (poses) shown on the portrait camera. */
    @GET("shape/models")
    fun getShapeModels(): Call<RpShapeModels>

    /** A page link of one kind (e.g. photography_course). */
    @GET("link/{type}")
    fun getLink(@Path("type") type: String): Call<LinkBean>

    /** Where to upload an original photo (url to PUT to, key it will be known by). */
    @GET("original_oss_url")
    fun upOriginOSS(): Call<UpOriginalBean>

    /** PUTs the bytes to a signed upload url. */
    @PUT
    fun upOSS(@Url url: String, @Body body: RequestBody): Observable<Response<ResponseBody>>

    /** The portrait specs. */
    @GET("shape/specs")
    fun getShapeSpec(): Call<RpShapeSpec>

    /** The portrait backgrounds. */
    @GET("shape/backgrounds")
    fun getShapeBackground(): Call<RpShapeBackground>

    /** Makes the portrait of an upload in a spec; body RqShapeImage. */
    @POST("shape/image")
    fun getShapeImage(@Body body: RequestBody): Call<RpShapeImage>

    /** Cuts the head photo of an upload to a spec; body RqHeadPhoto. */
    @POST("shape/head_photo")
    fun getHeadPhoto(@Body body: RequestBody): Call<RpHeadPhoto>

    /** Orders the portrait e-photo; body RqShapeSerialNumber. */
    @POST("shape/serial")
    fun getShapeSerialNumber(@Body body: RequestBody): Call<RpShapeSerialNumber>
}
