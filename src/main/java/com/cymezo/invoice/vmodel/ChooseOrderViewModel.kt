/*
 * Loads the order from the invoice API in a coroutine and publishes it through observable
 * LiveData.
 */
package com.cymezo.invoice.vmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.invoice.net.invoiceApi
import com.cymezo.invoice.net.model.Order
import kotlinx.coroutines.Job

class ChooseOrderViewModel: BaseViewModel() {
    val order: MutableLiveData<Order> = MutableLiveData()
    fun getOrder(): Job = launch{
        order.value = invoiceApi.order()
    }
}
