/*
 * Request body that resends an invoice to this email address.
 */
package com.cymezo.invoice.net.request

data class EmailBody(val email: String)
