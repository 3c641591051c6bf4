/*
 * Runs the guide page's network calls for WeChat login, looking up a community by share code,
 * creating a community, and joining a community or changing membership info. Each public call
 * starts work through launch, sends its request to the injected HttpRepository, and stores the
 * reply in its own LiveData, which the screen observes. Request beans are converted with
 * toRequestJson before they are sent. The calls share no state, so they can run in any order, and
 * each LiveData keeps only the latest reply for its call.
 */
package com.cymezo.group.ui.uiModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cymezo.group.network.HttpRepository
import com.cymezo.group.network.bean.RequestCreateCommunityBean
import com.cymezo.group.network.bean.RequestJoinCommunityOrModifyInfoBean
import com.cymezo.group.network.bean.RequestWechatLoginBean
import com.cymezo.group.network.bean.ResponseCreateCommunityBean
import com.cymezo.group.network.bean.ResponseJoinCommunityOrModifyInfoBean
import com.cymezo.group.network.bean.ResponseViewCommunityDetailsBean
import com.cymezo.group.network.bean.ResponseWechatLoginBean
import com.cymezo.institute.util.toRequestJson

class CommunityGuidePageViewModel(private val httpRepository: HttpRepository) :
    BaseViewModel() {
    /** For ViewModelProvider's default factory (GuideViewModelLazy): the shared repository. */
    constructor() : this(HttpRepository.getInstance())

    /**
     * Each LiveData is created on first access and only replaced by its matching call below; the
     * calls set value directly, which LiveData allows only on the main thread.
     */
    val wechatLogin: MutableLiveData<ResponseWechatLoginBean> by lazy {
        MutableLiveData<ResponseWechatLoginBean>()
    }
    val viewCommunityDetail: MutableLiveData<ResponseViewCommunityDetailsBean> by lazy {
        MutableLiveData<ResponseViewCommunityDetailsBean>()
    }
    val createCommunity: MutableLiveData<ResponseCreateCommunityBean> by lazy {
        MutableLiveData<ResponseCreateCommunityBean>()
    }
    val joinCommunityOrModifyInformation: MutableLiveData<ResponseJoinCommunityOrModifyInfoBean> by lazy {
        MutableLiveData<ResponseJoinCommunityOrModifyInfoBean>()
    }

    fun createCommunity(requestCreateCommunityBean: RequestCreateCommunityBean) = launch {
        createCommunity.value =
            httpRepository.createCommunity(requestCreateCommunityBean.toRequestJson())
    }

    /**
     * The share code is passed on unchanged, unlike the bean arguments of the other calls.
     */
    fun getViewCommunityDetails(shareCode: String) = launch {
        viewCommunityDetail.value = httpRepository.viewCommunityDetails(shareCode)
    }

    fun setJoinCommunityOrModifyInformation(
        shareCode: String,
        requestJoinCommunityOrModifyInfoBean: RequestJoinCommunityOrModifyInfoBean
    ) = launch {
        joinCommunityOrModifyInformation.value =
            httpRepository.shareCode2JoinCommunityOrModifyInformation(
                shareCode,
                requestJoinCommunityOrModifyInfoBean.toRequestJson()
            )
    }
    fun setWechatLogin(wechatLoginBean: RequestWechatLoginBean)= launch {
        wechatLogin.value = httpRepository.wechatLogin(wechatLoginBean.toRequestJson())
    }

    class CommunityGuidePageVMFactory(private val httpRepository: HttpRepository) :
        ViewModelProvider.NewInstanceFactory() {
        /**
         * Returns a CommunityGuidePageViewModel built with the supplied repository whatever
         * modelClass is asked for, through an unchecked cast to T.
         */
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            return CommunityGuidePageViewModel(httpRepository) as T
        }
    }
}
