/*
 * Fetches one order's details by id and publishes them in LiveData; it is open so subclasses reuse
 * this query.
 */
package com.cymezo.institute.view.model

import androidx.lifecycle.MutableLiveData
import com.cymezo.institute.model.bean.apiV2.OrderInfoEleBean
import kotlinx.coroutines.Job

open class OrderInfoViewModel : BaseViewModel() {

    val orderInfo = MutableLiveData<OrderInfoEleBean>()

    fun queryOrderInfo(id: String): Job = launch {
        orderInfo.value = api.queryOrderInfo(id)
    }

}
