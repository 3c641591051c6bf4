/*
 * Issues an invoice for an order that the test makes itself. paidOrder creates an e-photo order
 * through the app's API and OSS calls and then marks it paid in the backend's store. The test goes
 * from the invoice main screen to the order list and finds that order's row by its id. It issues a
 * personal invoice there, then opens the first record and resends it by e-mail. Each screen is
 * reached with Screens.follow and settled before its views are read.
 */
package com.cymezo.invoice

import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cymezo.gallery.DevicePhotos
import com.cymezo.institute.Backend
import com.cymezo.institute.Screens
import com.cymezo.institute.config.AppConfig
import com.cymezo.institute.http.HttpServiceProvider
import com.cymezo.institute.util.toRequestBody
import com.cymezo.invoice.activity.ChooseOrderActivity
import com.cymezo.invoice.activity.InvoiceDetailsActivity
import com.cymezo.invoice.activity.InvoiceRecordActivity
import com.cymezo.invoice.activity.InvoiceMainActivity
import com.cymezo.invoice.activity.IssuesInvoiceActivity
import com.google.gson.JsonObject
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

/** a paid e-photo order (dated today) is chosen, a personal title and e-mail entered, the invoice is issued at the server, and its details resend it by e-mail. */
@RunWith(RobolectricTestRunner::class)
class InvoiceIssueTest {

    @Test
    fun aPaidOrderIsInvoiced() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)) // the device clock is past the click throttles
        val orderId = paidOrder()
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The main screen takes its appKey and userKey from the intent extras.
        val main = Robolectric.buildActivity(InvoiceMainActivity::class.java, Intent(app, InvoiceMainActivity::class.java)
            .putExtra("appKey", "YOUR_APP_KEY").putExtra("userKey", AppConfig.userKey())).setup().get()
        main.findViewById<View>(R.id.btIssueInvoice).performClick()
        val choose: ChooseOrderActivity = Screens.follow(main)
        Screens.settle(2000)
        val rows = choose.findViewById<RecyclerView>(R.id.rvOrder)
        // Rows are taken by adapter position, and the first whose texts contain the order id is
        // used. A position with no bound holder fails through the !!, and an unlisted order makes
        // first throw.
        val row = (0 until rows.adapter!!.itemCount).map { rows.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { Screens.texts(it).any { t -> t.contains(orderId) } }
        // The date uses the yyyy-MM-dd pattern on the test's clock; the row passes if any of its
        // texts starts with it, and the row texts become the failure message.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())
        assertTrue(Screens.texts(row).toString(), Screens.texts(row).any { it.startsWith(today) })
        // The row click selects the order before btNext starts the issue screen.
        row.performClick()
        choose.findViewById<View>(R.id.btNext).performClick()
        val issue: IssuesInvoiceActivity = Screens.follow(choose)
        Screens.settle(2000)
        // With cbPersonal checked, the personal name is typed into the etCompanyName field.
        issue.findViewById<View>(R.id.cbPersonal).performClick()
        issue.findViewById<EditText>(R.id.etCompanyName).setText("王小明")
        issue.findViewById<EditText>(R.id.etEmail).setText("xiaoming@mail.example")
        issue.findViewById<View>(R.id.btCommit).performClick()
        Screens.settle(2000)
        // Only a POST to a path ending in /invoice/invoices is checked, not its body.
        assertTrue(Backend.server.requests.any { it.startsWith("POST ") && it.endsWith("/invoice/invoices") })

        // the issued invoice's details resend it to the e-mail address
        main.findViewById<View>(R.id.btInvoiceRecord).performClick()
        val records: InvoiceRecordActivity = Screens.follow(main)
        Screens.settle(2000)
        val list = records.findViewById<RecyclerView>(R.id.rvRecord)
        // measure(0, 0) gives UNSPECIFIED specs on both sides, and layout at 1000×2000 then binds
        // the first row.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val details: InvoiceDetailsActivity = Screens.follow(records)
        Screens.settle(2000)
        details.findViewById<View>(R.id.btCommit).performClick()   // 重新发送到邮箱
        // The resend asks for confirmation in a dialog, and tv_confirm of the latest dialog
        // confirms it.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        Screens.settle(2000)
        assertEquals("已发送到指定邮箱", ShadowToast.getTextOfLatestToast())
    }

    /** An e-photo order of the user, made through the app's API classes and set paid by the test (payment answers unpaid). */
    @Suppress("UNCHECKED_CAST")
    private fun paidOrder(): String {
        Backend.server
        val api = HttpServiceProvider.apiService()
        // The upload answer carries a url for the image and a key that the serial-number request
        // uses.
        val up = api.requestOriginalUpload().execute().body()!!
        // The bytes of DevicePhotos.add() are uploaded, and blockingFirst waits for the upload's
        // first emission.
        HttpServiceProvider.oss().uploadImage(up.url, DevicePhotos.add().readBytes().toRequestBody()).blockingFirst()
        // spec_id 1 is sent with the key; result and serial_number are forced with !!, so a
        // missing field fails the test here.
        val serial = api.serialNumber(toRequestBody("img_key" to up.key, "spec_id" to 1)).execute().body()!!.result!!.serial_number!!
        val order = api.confirmElectronicOrder(toRequestBody("serial_number" to serial)).blockingFirst()
        // Orders sit in the backend's store state, keyed by order id; the paid flag is set while
        // holding the map's monitor.
        val orders = Backend.server.store.state["orders"] as MutableMap<String, JsonObject>
        synchronized(orders) { orders[order.order_id]!!.addProperty("paid", true) }
        return order.order_id!!
    }
}
