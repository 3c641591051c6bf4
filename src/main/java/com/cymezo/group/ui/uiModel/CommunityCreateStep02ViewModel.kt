/*
 * Holds three LiveData results, each written by one network call started through launch. Observers
 * read the LiveData, and the fetch methods only write to it, replacing any earlier value.
 */
package com.cymezo.group.ui.uiModel

import androidx.lifecycle.MutableLiveData
import com.cymezo.group.network.bean.RequestCreateCommunityBean
import com.cymezo.group.network.bean.ResponseCreateCommunityBean
import com.cymezo.institute.http.HttpServiceProvider
import com.cymezo.institute.model.bean.apiV2.BackColorBean
import com.cymezo.institute.model.bean.apiV2.SearchSpecKeyBean
import com.cymezo.institute.util.toRequestJson
import retrofit2.await

class CommunityCreateStep02ViewModel : BaseViewModel() {
    val searchSpecs by lazy { MutableLiveData<SearchSpecKeyBean>() }
    /**
     * Shares its name with the createCommunity function; Kotlin keeps properties and functions
     * apart, so both coexist.
     */
    val createCommunity by lazy { MutableLiveData<ResponseCreateCommunityBean>() }
    val backColorBean by lazy { MutableLiveData<BackColorBean>() }


    fun createCommunity(requestCreateCommunityBean: RequestCreateCommunityBean) =
        launch {
            // The request bean is turned into JSON with toRequestJson before sending, and await
            // suspends until the response arrives.
            createCommunity.value =
                HttpServiceProvider.api().createCommunity(requestCreateCommunityBean.toRequestJson()).await()
        }

    fun getBackColor() =
        launch {
            backColorBean.value = HttpServiceProvider.api().getBackColor().await()
        }

    fun getSearchSpecs(keyword: String) = launch {
        searchSpecs.value = HttpServiceProvider.api().searchSpecs(keyword).await()
    }
}
