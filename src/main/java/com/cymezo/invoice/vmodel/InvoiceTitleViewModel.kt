/*
 * Fetches the invoice title from the API in a coroutine; getTitle hands out the same mutable
 * LiveData that fetchTitle fills.
 */
package com.cymezo.invoice.vmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.invoice.net.invoiceApi
import com.cymezo.invoice.net.model.Title
import kotlinx.coroutines.Job

open class InvoiceTitleViewModel: BaseViewModel() {
    private val title = MutableLiveData<Title>()
    fun getTitle(): MutableLiveData<Title> = title
    fun fetchTitle(): Job = launch {
        title.value = invoiceApi.title()
    }
}
