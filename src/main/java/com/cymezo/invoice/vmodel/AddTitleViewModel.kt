/*
 * Adds a new invoice title or changes an existing one inside BaseViewModel.launch. Whichever call
 * was made last posts its answer to result, and a thrown exception goes to error instead.
 */
package com.cymezo.invoice.vmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.invoice.net.getInvoiceApi
import com.cymezo.invoice.net.model.BaseResponse
import com.cymezo.invoice.net.request.TitleBody

class AddTitleViewModel : BaseViewModel() {
    val result = MutableLiveData<BaseResponse>()

    fun addTitle(body: TitleBody) = launch {
        result.value = getInvoiceApi().addTitle(body)
    }

    fun updateTitle(riseId: Int, body: TitleBody) = launch {
        result.value = getInvoiceApi().updateTitle(riseId, body)
    }
}
