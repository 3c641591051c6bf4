/*
 * Checks a proposed community name with the server and posts the response to LiveData for
 * observers. The request runs in a coroutine started by BaseViewModel's launch, and the returned
 * Job lets callers cancel it.
 */
package com.cymezo.group.ui.uiModel

import androidx.lifecycle.MutableLiveData

import com.cymezo.group.network.HttpInterface
import com.cymezo.institute.http.HttpServiceProvider
import com.cymezo.institute.model.bean.apiV2.BaseCode

import kotlinx.coroutines.Job

import retrofit2.await

class CommunityCreateStep01ViewModel : BaseViewModel() {

    val verifyTheCommunityName by lazy { MutableLiveData<BaseCode>() }

    fun verifyTheCommunityName(communityName: String): Job = launch(block = {
        val getData = verifyTheCommunityName
        val json = HttpServiceProvider.getService(HttpInterface::class.java).verifyTheCommunityName(communityName).await()
        getData.value = json
    })

}
