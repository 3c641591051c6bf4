/*
 * Fetches the invoice record and resends an invoice email through the invoice API, each inside the
 * base class's launch, posting replies into LiveData that observers watch.
 */
package com.cymezo.invoice.vmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.invoice.net.getInvoiceApi
import com.cymezo.invoice.net.model.BaseResponse
import com.cymezo.invoice.net.model.InvoiceRecord
import com.cymezo.invoice.net.request.EmailBody

class InvoiceRecordViewModel : BaseViewModel() {

    val record = MutableLiveData<InvoiceRecord>()
    val resendResult = MutableLiveData<BaseResponse>()

    fun resendEmail(id: String, eMail: String) = launch {
        resendResult.value = getInvoiceApi().resendEmail(id, EmailBody(eMail))
    }

    fun fetchRecord() = launch {
        // getRecord takes no argument, so each call overwrites the previous record value.
        record.value = getInvoiceApi().getRecord()
    }

}
