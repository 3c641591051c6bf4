/*
 * Fetches one invoice by id and resends it by email through the invoice API, each call inside the
 * base class's launch, publishing replies into LiveData for observers.
 */
package com.cymezo.invoice.vmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.invoice.net.getInvoiceApi
import com.cymezo.invoice.net.model.BaseResponse
import com.cymezo.invoice.net.model.Invoice
import com.cymezo.invoice.net.request.EmailBody

class InvoiceDetailsViewModel : BaseViewModel() {

    val invoice = MutableLiveData<Invoice>()
    val resendResult = MutableLiveData<BaseResponse>()

    fun getDetails(id: String) = launch {
        // Assigning value is only allowed on the main thread, so launch must run this block there.
        invoice.value = getInvoiceApi().getInvoice(id)
    }

    fun resendEmail(id: String, eMail: String) = launch {
        resendResult.value = getInvoiceApi().resendEmail(id, EmailBody(eMail))
    }

}
