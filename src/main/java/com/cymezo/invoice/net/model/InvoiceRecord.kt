package com.cymezo.invoice.net.model

/** The user's invoices, newest first. */
class InvoiceRecord(val data: List<Invoice.DataBean>? = null) : BaseResponse()
