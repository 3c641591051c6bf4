/*
 * Exposes the app's remote API calls as suspend functions that coroutine callers can await. Each
 * method switches to Dispatchers.IO and passes its arguments unchanged to an HttpInterface call.
 * Every method except the image upload returns whatever holdUp() yields for that call, while the
 * upload returns the Call object itself. Each repository builds two interface instances: one from
 * getService for ordinary requests and one from getOSSService, which only upImageOSS uses. Callers
 * that go through getInstance share one repository and therefore the same two interfaces.
 */
package com.cymezo.group.network

import com.cymezo.group.network.bean.ResponseCreateCommunityBean
import com.cymezo.group.network.bean.ResponseJoinCommunityOrModifyInfoBean
import com.cymezo.group.network.bean.ResponseViewCommunityDetailsBean
import com.cymezo.group.network.bean.ResponseViewCommunityPhotoDetailsBean
import com.cymezo.group.network.bean.ResponseViewGroupPicturesIUploadedBean
import com.cymezo.group.network.bean.ResponseViewListOfCommunityBean
import com.cymezo.group.network.bean.ResponseViewListOfGroupsIJoinedBean
import com.cymezo.group.network.bean.ResponseWechatLoginBean
import com.cymezo.institute.http.HttpServiceProvider
import com.cymezo.institute.model.bean.apiV2.BackColorBean
import com.cymezo.institute.model.bean.apiV2.BaseCode
import com.cymezo.institute.model.bean.apiV2.SearchSpecKeyBean
import com.cymezo.institute.model.bean.apiV2.UpOriginalBean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call

class HttpRepository {

    /**
     * Created when the repository is constructed, and used by every method here except upImageOSS.
     */
    private val httpInterface: HttpInterface = HttpServiceProvider.getService(HttpInterface::class.java)
    /**
     * A separate service from getOSSService that only upImageOSS uses, with the target address
     * passed in on each call.
     */
    private val httpInterfaceOSS: HttpInterface = HttpServiceProvider.getOSSService(HttpInterface::class.java)

    suspend fun createCommunity(requestBody: RequestBody): ResponseCreateCommunityBean {
        // withContext suspends the caller and runs the block on the IO pool, so building and
        // awaiting the request stays off the caller's thread; every method below follows the same
        // pattern.
        return withContext(Dispatchers.IO) {
            httpInterface.createCommunity(requestBody).holdUp()
        }
    }

    suspend fun getBackColor(): BackColorBean {
        return withContext(Dispatchers.IO) {
            httpInterface.getBackColor().holdUp()
        }
    }

    suspend fun modifyCommunityInformation(communityID: Int, requestBody: RequestBody): BaseCode {
        return withContext(Dispatchers.IO) {
            httpInterface.modifyCommunityInformation(communityID, requestBody).holdUp()
        }
    }

    suspend fun modifyMemberInformation(memberId: Int, requestBody: RequestBody): BaseCode {
        return withContext(Dispatchers.IO) {
            httpInterface.modifyMemberInformation(memberId, requestBody).holdUp()
        }
    }

    /**
     * Calls upOriginOSS on the ordinary httpInterface, not on httpInterfaceOSS, even though the
     * name suggests the OSS service.
     */
    suspend fun requestUploadAddress(): UpOriginalBean {
        return withContext(Dispatchers.IO) {
            httpInterface.upOriginOSS().holdUp()
        }
    }

    suspend fun searchSpecs(key: String): SearchSpecKeyBean {
        return withContext(Dispatchers.IO) {
            httpInterface.searchSpecs(key).holdUp()
        }
    }

    suspend fun sentCommunityPictureToMailbox(communityID: Int, requestBody: RequestBody): BaseCode {
        return withContext(Dispatchers.IO) {
            httpInterface.sentCommunityPictureToMailbox(communityID, requestBody).holdUp()
        }
    }

    suspend fun shareCode2JoinCommunityOrModifyInformation(shareCode: String, requestBody: RequestBody): ResponseJoinCommunityOrModifyInfoBean {
        return withContext(Dispatchers.IO) {
            httpInterface.shareCode2JoinCommunityOrModifyInformation(shareCode, requestBody).holdUp()
        }
    }

    /**
     * Returns the Retrofit Call without running it, so no upload happens here; the caller must
     * execute or enqueue it, and the IO switch only covers creating the Call.
     */
    suspend fun upImageOSS(imageUrl: String, requestBody: RequestBody): Call<ResponseBody> {
        return withContext(Dispatchers.IO) {
            httpInterfaceOSS.upOSS(imageUrl, requestBody)
        }
    }

    suspend fun verifyTheCommunityName(communityName: String): BaseCode {
        return withContext(Dispatchers.IO) {
            httpInterface.verifyTheCommunityName(communityName).holdUp()
        }
    }

    suspend fun viewCommunityDetails(shareCode: String): ResponseViewCommunityDetailsBean {
        return withContext(Dispatchers.IO) {
            httpInterface.viewCommunityDetails(shareCode).holdUp()
        }
    }

    suspend fun viewCommunityPhotoDetails(communityID: Int): ResponseViewCommunityPhotoDetailsBean {
        return withContext(Dispatchers.IO) {
            httpInterface.viewCommunityPhotoDetails(communityID).holdUp()
        }
    }

    suspend fun viewGroupPicturesIUploaded(memberId: Int): ResponseViewGroupPicturesIUploadedBean {
        return withContext(Dispatchers.IO) {
            httpInterface.viewGroupPicturesIUploaded(memberId).holdUp()
        }
    }

    suspend fun viewListOfCommunity(): ResponseViewListOfCommunityBean {
        return withContext(Dispatchers.IO) {
            httpInterface.viewListOfCommunity().holdUp()
        }
    }

    suspend fun viewListOfGroupsIJoined(): ResponseViewListOfGroupsIJoinedBean {
        return withContext(Dispatchers.IO) {
            httpInterface.viewListOfGroupsIJoined().holdUp()
        }
    }

    suspend fun wechatLogin(requestBody: RequestBody): ResponseWechatLoginBean {
        return withContext(Dispatchers.IO) {
            httpInterface.wechatLogin(requestBody).holdUp()
        }
    }

    companion object {

        @Volatile
        private lateinit var instance: HttpRepository

        fun getInstance(): HttpRepository {
            // The unlocked check skips synchronization once the instance exists. The second check
            // inside the lock stops two threads that both saw it missing from each building a
            // repository.
            if (!this::instance.isInitialized) {
                synchronized(this) {
                    if (!this::instance.isInitialized) {
                        instance = HttpRepository()
                    }
                }
            }
            // By this point instance is always initialized, because either a check found it set or
            // this thread assigned it inside the lock.
            return instance
        }
    }
}
