/*
 * Wraps two HTTP service instances for the shape feature: a regular one for API calls and an OSS
 * one used only for uploading an image. Each suspend method switches to Dispatchers.IO, calls the
 * matching interface method and passes its result through holdUp, returning the typed bean to the
 * caller. The upload address from requestUploadAddress and the upload in upImageOSS are separate
 * calls the caller chains itself. One shared instance is handed out by getInstance.
 */
package com.cymezo.shape.network

import com.cymezo.group.network.holdUp
import com.cymezo.institute.http.HttpServiceProvider
import com.cymezo.institute.model.bean.apiV2.LinkBean
import com.cymezo.institute.model.bean.apiV2.UpOriginalBean
import com.cymezo.shape.network.bean.RpHeadPhoto
import com.cymezo.shape.network.bean.RpShapeBackground
import com.cymezo.shape.network.bean.RpShapeImage
import com.cymezo.shape.network.bean.RpShapeModels
import com.cymezo.shape.network.bean.RpShapeSerialNumber
import com.cymezo.shape.network.bean.RpShapeSpec
import io.reactivex.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response

@Suppress("UNCHECKED_CAST")
class ShapeHttpRepository {
    private val httpInterface = HttpServiceProvider.getService(ShapeHttpInterface::class.java)
    /**
     * Built by getOSSService rather than getService; only upImageOSS uses it.
     */
    private val httpInterfaceOSS = HttpServiceProvider.getOSSService(ShapeHttpInterface::class.java)

    suspend fun getShapeModels(): RpShapeModels = withContext(Dispatchers.IO) { holdUp(httpInterface.getShapeModels()) }

    suspend fun getLink(type: String): LinkBean = withContext(Dispatchers.IO) { holdUp(httpInterface.getLink(type)) }

    suspend fun requestUploadAddress(): UpOriginalBean = withContext(Dispatchers.IO) { holdUp(httpInterface.upOriginOSS()) }

    suspend fun getHeadPhoto(requestBody: RequestBody): RpHeadPhoto = withContext(Dispatchers.IO) { holdUp(httpInterface.getHeadPhoto(requestBody)) }

    /**
     * Unlike the other methods, this skips holdUp and returns the Observable as is, so the caller
     * must subscribe to it to get the upload response.
     */
    suspend fun upImageOSS(imageUrl: String, requestBody: RequestBody): Observable<Response<ResponseBody>> = withContext(Dispatchers.IO) { httpInterfaceOSS.upOSS(imageUrl, requestBody) }

    suspend fun getShapeSerialNumber(requestBody: RequestBody): RpShapeSerialNumber = withContext(Dispatchers.IO) { holdUp(httpInterface.getShapeSerialNumber(requestBody)) }

    suspend fun getShapeSpec(): RpShapeSpec = withContext(Dispatchers.IO) { holdUp(httpInterface.getShapeSpec()) }

    suspend fun getShapeBackground(): RpShapeBackground = withContext(Dispatchers.IO) { holdUp(httpInterface.getShapeBackground()) }

    suspend fun getShapeImage(requestBody: RequestBody): RpShapeImage = withContext(Dispatchers.IO) { holdUp(httpInterface.getShapeImage(requestBody)) }

    companion object {
        /**
         * Volatile, so a thread reading on the unlocked path sees the instance once another thread
         * has written it.
         */
        @Volatile
        private lateinit var instance: ShapeHttpRepository

        fun getInstance(): ShapeHttpRepository {
            if (!::instance.isInitialized) {
                synchronized(this) {
                    // Checked again under the lock so that two threads that both passed the first
                    // check build only one repository.
                    if (!::instance.isInitialized) {
                        instance = ShapeHttpRepository()
                    }
                }
            }
            return instance
        }
    }
}
