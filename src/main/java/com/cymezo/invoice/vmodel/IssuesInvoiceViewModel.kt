/*
 * Issues invoices and adds invoice titles through the invoice API inside launch, and stores each
 * response in LiveData that callers reach through the getters. It also picks which title to show
 * as the header.
 */
package com.cymezo.invoice.vmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.invoice.net.getInvoiceApi
import com.cymezo.invoice.net.model.AddTitleResult
import com.cymezo.invoice.net.model.BaseResponse
import com.cymezo.invoice.net.model.Title
import com.cymezo.invoice.net.request.InvoiceBody
import com.cymezo.invoice.net.request.TitleBody

class IssuesInvoiceViewModel: InvoiceTitleViewModel() {

    private val issuesResult = MutableLiveData<BaseResponse>()

    private val addTitleResult = MutableLiveData<AddTitleResult>()

    fun addTitle(title: TitleBody) = launch {
        addTitleResult.value = getInvoiceApi().addTitle(title)
    }

    fun getAddTitleResult(): MutableLiveData<AddTitleResult> = addTitleResult

    fun getIssuesResult(): MutableLiveData<BaseResponse> = issuesResult

    fun issuesInvoice(titleId: Int, orders: List<String>) = launch {
        issuesResult.value = getInvoiceApi().issuesInvoice(InvoiceBody(titleId, orders))
    }

    /**
     * With two or more titles, it prefers the one whose rise_id equals currentTitleId, then the
     * first with state 1, then the last. For example, ids [3, 7], current 9 and no state 1 give 7.
     * An empty list throws from last().
     */
    fun getHeaderData(data: List<Title.DataBean>, currentTitleId: Int?) : Title.DataBean {

        return if (data.size > 1) {
            currentTitleId?.let { getCurrentHeader(data, it) } ?: getDefaultHeader(data) ?: data.last()
        } else {
            data.last()
        }
    }

    /**
     * The first match in list order wins.
     */
    private fun getDefaultHeader(list: List<Title.DataBean>) : Title.DataBean? {
        list.forEach {
            if (it.state == 1)
                return it
        }
        return null
    }

    private fun getCurrentHeader(list: List<Title.DataBean>, riseId: Int) : Title.DataBean? {
        list.forEach {
            if (it.rise_id == riseId)
                return it
        }
        return null
    }

}
