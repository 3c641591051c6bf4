/*
 * Opens the invoice records from the invoice main screen for a user with no invoices. After
 * settling, the empty layout must be visible and a GET ending in /invoices must have been sent.
 */
package com.cymezo.invoice

import android.view.View
import com.cymezo.institute.Backend
import com.cymezo.institute.Screens
import com.cymezo.invoice.activity.InvoiceMainActivity
import com.cymezo.invoice.activity.InvoiceRecordActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** from the invoice entry to the records, which the backend answers (none yet: the empty view shows). */
@RunWith(RobolectricTestRunner::class)
class InvoiceRecordTest {

    @Test
    fun recordsOfANewUserShowTheEmptyView() {
        Backend.server
        // The main screen is built without extras, unlike in InvoiceIssueTest, which passes appKey
        // and userKey.
        val main = Robolectric.buildActivity(InvoiceMainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.btInvoiceRecord).performClick()
        val records: InvoiceRecordActivity = Screens.follow(main)
        Screens.settle(2000)
        assertEquals(View.VISIBLE, records.findViewById<View>(R.id.layoutEmpty).visibility)
        // The request is found by method prefix and path suffix only.
        assertEquals(true, Backend.server.requests.any { it.startsWith("GET ") && it.endsWith("/invoices") })
    }
}
