/*
 * Loads community data over HTTP and publishes each result through a LiveData field that observers
 * watch. Every method starts a coroutine with the inherited launch, gets the HttpInterface service
 * from HttpServiceProvider, suspends on Retrofit's await and then sets the matching field. Only
 * getCommunityList checks the response; the other methods publish it unchecked.
 */
package com.cymezo.group.ui.uiModel

import androidx.lifecycle.MutableLiveData
import com.cymezo.group.network.HttpInterface
import com.cymezo.group.network.bean.CommunityInfoBean
import com.cymezo.group.network.bean.RequestJoinCommunityOrModifyInfoBean
import com.cymezo.group.network.bean.RequestModifyCommunityInfoBean
import com.cymezo.group.network.bean.RequestSentCommunityPictureToMailboxBean
import com.cymezo.group.network.bean.ResponseJoinCommunityOrModifyInfoBean
import com.cymezo.group.network.bean.ResponseViewCommunityDetailsBean
import com.cymezo.institute.http.HttpServiceProvider
import com.cymezo.institute.model.bean.apiV2.BaseCode
import com.cymezo.institute.util.doOnResponse
import com.cymezo.institute.util.toRequestJson
import retrofit2.await

class CommunityListViewModel : BaseViewModel() {

    /**
     * Both list modes of getCommunityList write here, so whichever request finishes last decides
     * what observers see.
     */
    val communityList: MutableLiveData<List<CommunityInfoBean>> = MutableLiveData()
    /**
     * The lazy delegate creates these LiveData objects on first access, unlike communityList,
     * which is created with the view model.
     */
    val sentCommunityPictureToMailbox: MutableLiveData<BaseCode> by lazy { MutableLiveData<BaseCode>() }
    val joinCommunityOrModifyInformation: MutableLiveData<ResponseJoinCommunityOrModifyInfoBean> by lazy { MutableLiveData<ResponseJoinCommunityOrModifyInfoBean>() }
    val viewCommunityDetail: MutableLiveData<ResponseViewCommunityDetailsBean> by lazy { MutableLiveData<ResponseViewCommunityDetailsBean>() }
    val modifyCommunityInformation: MutableLiveData<BaseCode> by lazy { MutableLiveData<BaseCode>() }


    /**
     * Retrofit's await throws when the HTTP status is not successful, so a value is set only after
     * a successful response, and its code is left for the observer to check.
     */
    fun getViewCommunityDetails(shareCode: String) = launch {
        viewCommunityDetail.value = HttpServiceProvider.getService(HttpInterface::class.java).viewCommunityDetails(shareCode).await()
    }

    fun modifyCommunityInformation(communityID: Int, requestModifyCommunityInfoBean: RequestModifyCommunityInfoBean) = launch {
        modifyCommunityInformation.value = HttpServiceProvider.getService(HttpInterface::class.java).modifyCommunityInformation(communityID, requestModifyCommunityInfoBean.toRequestJson()).await()
    }

    fun sentCommunityPictureToMailbox(communityID: Int, mail: String) = launch {
        // The request body carries only the email; toRequestJson serializes it before sending.
        val requestSentCommunityPictureToMailboxBean = RequestSentCommunityPictureToMailboxBean()
        requestSentCommunityPictureToMailboxBean.email = mail
        sentCommunityPictureToMailbox.value = HttpServiceProvider.getService(HttpInterface::class.java).sentCommunityPictureToMailbox(communityID, requestSentCommunityPictureToMailboxBean.toRequestJson()).await()
    }

    fun setJoinCommunityOrModifyInformation(shareCode: String, requestJoinCommunityOrModifyInfoBean: RequestJoinCommunityOrModifyInfoBean) = launch {
        joinCommunityOrModifyInformation.value = HttpServiceProvider.getService(HttpInterface::class.java).shareCode2JoinCommunityOrModifyInformation(shareCode, requestJoinCommunityOrModifyInfoBean.toRequestJson()).await()
    }

    /**
     * Type 1 lists all communities and takes its data from result, type 2 lists joined groups from
     * data; any other value, such as 3, sends nothing and changes no field.
     */
    fun getCommunityList(type: Int) = launch {
        when (type) {
            1 -> {
                val viewListOfCommunity = HttpServiceProvider.getService(HttpInterface::class.java).viewListOfCommunity().await()
                // doOnResponse runs success or fail, and fail sends its argument to the inherited
                // error field instead of touching communityList.
                viewListOfCommunity.doOnResponse(
                    success = { communityList.value = viewListOfCommunity.result },
                    fail = { error.value = it }
                )
            }

            2 -> {
                val viewListOfGroupsIJoined = HttpServiceProvider.getService(HttpInterface::class.java).viewListOfGroupsIJoined().await()
                viewListOfGroupsIJoined.doOnResponse(
                    success = { communityList.value = viewListOfGroupsIJoined.data },
                    fail = { error.value = it }
                )
            }
        }
    }
}
