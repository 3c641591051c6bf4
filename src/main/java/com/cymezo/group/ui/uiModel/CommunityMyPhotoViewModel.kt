/*
 * Runs three HttpRepository requests through BaseViewModel's launch and puts each response into
 * its own lazily created MutableLiveData for observers. A caller starts a request, then observes
 * the matching LiveData. No request depends on another, and the only state they share is the
 * repository. A nested factory builds the ViewModel with that repository.
 */
package com.cymezo.group.ui.uiModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cymezo.group.network.HttpRepository
import com.cymezo.group.network.bean.RequestJoinCommunityOrModifyInfoBean
import com.cymezo.group.network.bean.ResponseJoinCommunityOrModifyInfoBean
import com.cymezo.group.network.bean.ResponseViewCommunityDetailsBean
import com.cymezo.group.network.bean.ResponseViewGroupPicturesIUploadedBean
import com.cymezo.institute.util.toRequestJson
import kotlinx.coroutines.Job

class CommunityMyPhotoViewModel(
    private val httpRepository: HttpRepository,
) : BaseViewModel() {
    /**
     * The repository answers or throws (a failure goes to error), so the LiveData holds no null.
     */
    val viewGroupPicturesIUploaded by lazy { MutableLiveData<ResponseViewGroupPicturesIUploadedBean>() }

    fun getViewGroupPicturesIUploaded(memberId: Int) = launch {
        viewGroupPicturesIUploaded.value = httpRepository.viewGroupPicturesIUploaded(memberId)
    }


    val joinCommunityOrModifyInformation by lazy { MutableLiveData<ResponseJoinCommunityOrModifyInfoBean>() }

    fun setJoinCommunityOrModifyInformation(
        shareCode: String,
        requestJoinCommunityOrModifyInfoBean: RequestJoinCommunityOrModifyInfoBean
    ) = launch {
        // The request bean is turned into JSON with toRequestJson and sent along with the share
        // code; the reply goes to this LiveData.
        joinCommunityOrModifyInformation.value = httpRepository.shareCode2JoinCommunityOrModifyInformation(
            shareCode,
            requestJoinCommunityOrModifyInfoBean.toRequestJson()
        )
    }

    val viewCommunityDetail by lazy { MutableLiveData<ResponseViewCommunityDetailsBean>() }
    fun getViewCommunityDetails(shareCode: String) = launch {
        viewCommunityDetail.value = httpRepository.viewCommunityDetails(shareCode)
    }

    /**
     * A factory is needed because the constructor takes a repository, which NewInstanceFactory's
     * default creation cannot supply.
     */
    class CommunityMyPhotoVMFactory(
        private val httpRepository: HttpRepository,
    ) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The cast is unchecked: it returns this ViewModel whatever modelClass asks for.
            @Suppress("UNCHECKED_CAST")
            return CommunityMyPhotoViewModel(
                httpRepository,
            ) as T
        }
    }
}
