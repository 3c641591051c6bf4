/*
 * Gives a screen four request/result channels for one community. Each public method starts a
 * coroutine through launch, awaits one HttpRepository call and stores the returned bean in the
 * matching LiveData for observers to read. The LiveData fields are created lazily on first access
 * and hold only the latest result, so a second call replaces the first. The calls are independent
 * and need no particular order, and CommunityInfoVMFactory supplies the repository because the
 * constructor takes an argument.
 */
package com.cymezo.group.ui.uiModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.cymezo.group.network.HttpRepository
import com.cymezo.group.network.bean.RequestModifyCommunityInfoBean
import com.cymezo.group.network.bean.RequestModifyMemberInfoBean
import com.cymezo.group.network.bean.RequestSentCommunityPictureToMailboxBean
import com.cymezo.group.network.bean.ResponseViewCommunityPhotoDetailsBean
import com.cymezo.institute.model.bean.apiV2.BaseCode
import com.cymezo.institute.util.toRequestJson


class CommunityInfoViewModel(private val httpRepository: HttpRepository) : BaseViewModel() {

    // 查看社团照片
    val communityPhotoDetails: MutableLiveData<ResponseViewCommunityPhotoDetailsBean> by lazy { MutableLiveData<ResponseViewCommunityPhotoDetailsBean>() }
    // 修改社团成员信息
    val modifyMemberInformation: MutableLiveData<BaseCode> by lazy { MutableLiveData<BaseCode>() }
    // 修改社团信息
    val modifyCommunityInformation: MutableLiveData<BaseCode> by lazy { MutableLiveData<BaseCode>() }
    // 发送照片到邮箱
    val sentCommunityPictureToMailbox: MutableLiveData<BaseCode> by lazy { MutableLiveData<BaseCode>() }

    fun getCommunityPhotoDetails(communityID: Int) = launch {
        // The value is set directly rather than posted, which LiveData permits only on the main
        // thread, so this relies on launch resuming there.
        communityPhotoDetails.value = httpRepository.viewCommunityPhotoDetails(communityID)
    }

    fun modifyCommunityInformation(communityID: Int, requestModifyCommunityInfoBean: RequestModifyCommunityInfoBean) = launch {
        modifyCommunityInformation.value =
            httpRepository.modifyCommunityInformation(communityID, requestModifyCommunityInfoBean.toRequestJson())
    }

    fun modifyMemberInformation(memberId: Int, state: Int) = launch {
        // Only state is set before serialisation, so every other field of the bean keeps its
        // default.
        val modifyMemberInfoBean = RequestModifyMemberInfoBean()
        modifyMemberInfoBean.state = state
        modifyMemberInformation.value =
            httpRepository.modifyMemberInformation(memberId, modifyMemberInfoBean.toRequestJson())
    }

    fun sentCommunityPictureToMailbox(communityID: Int, mail: String) = launch {
        val requestSentCommunityPictureToMailboxBean = RequestSentCommunityPictureToMailboxBean()
        // The address travels in the JSON body as email, while communityID is passed separately to
        // the repository.
        requestSentCommunityPictureToMailboxBean.email = mail
        sentCommunityPictureToMailbox.value =
            httpRepository.sentCommunityPictureToMailbox(communityID, requestSentCommunityPictureToMailboxBean.toRequestJson())
    }

    class CommunityInfoVMFactory(private val httpRepository: HttpRepository) : ViewModelProvider.NewInstanceFactory() {
        /**
         * This returns a CommunityInfoViewModel whatever modelClass asks for, so it must only be
         * requested for this type.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return CommunityInfoViewModel(httpRepository) as T
        }
    }

}
