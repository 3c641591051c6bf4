package com.cymezo.invoice.net

import com.cymezo.invoice.net.model.AddTitleResult
import com.cymezo.invoice.net.model.BaseResponse
import com.cymezo.invoice.net.model.Invoice
import com.cymezo.invoice.net.model.InvoiceRecord
import com.cymezo.invoice.net.model.Order
import com.cymezo.invoice.net.model.Title
import com.cymezo.invoice.net.request.EmailBody
import com.cymezo.invoice.net.request.InvoiceBody
import com.cymezo.invoice.net.request.TitleBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/** The invoice endpoints (relative to https://api.service.example/api/V2/; the user is the User-Key header). */
interface HttpService {

    /** Paid orders that have no invoice yet. */
    @GET("invoice/orders")
    suspend fun order(): Order

    /** The user's saved invoice titles. */
    @GET("invoice/titles")
    suspend fun title(): Title

    @POST("invoice/titles")
    suspend fun addTitle(@Body body: TitleBody): AddTitleResult

    @PUT("invoice/titles/{rise_id}")
    suspend fun updateTitle(@Path("rise_id") riseId: Int, @Body body: TitleBody): BaseResponse

    /** Issues one invoice for the given orders under the given title. */
    @POST("invoice/invoices")
    suspend fun issuesInvoice(@Body body: InvoiceBody): BaseResponse

    @GET("invoice/invoices")
    suspend fun getRecord(): InvoiceRecord

    @GET("invoice/invoices/{invoice_id}")
    suspend fun getInvoice(@Path("invoice_id") id: String): Invoice

    @POST("invoice/invoices/{invoice_id}/email")
    suspend fun resendEmail(@Path("invoice_id") id: String, @Body body: EmailBody): BaseResponse
}
