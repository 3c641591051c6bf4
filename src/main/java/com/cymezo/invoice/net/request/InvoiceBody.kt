package com.cymezo.invoice.net.request

import com.google.gson.annotations.SerializedName

/** Issue one invoice under title [riseId] for [orders] (order ids). */
data class InvoiceBody(@SerializedName("rise_id") val riseId: Int, val orders: List<String>)
