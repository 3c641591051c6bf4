/*
 * Exercises the orders tab of the home screen. It opens the tab and records the row count. It then
 * makes a crop order for the same user through HttpFactory, pulls to refresh, and expects the new
 * order in the first row. Deleting that row must send Backend.server a DELETE for the order and
 * bring the count back. The invoice button must start InvoiceMainActivity. setUp touches
 * Backend.server and agrees to the privacy terms before each test.
 */
package com.cymezo.institute

import android.graphics.Bitmap
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cymezo.institute.http.HttpFactory
import com.cymezo.institute.model.bean.apiV2.CropGenerateOrders
import com.cymezo.institute.util.UserPrefs
import com.cymezo.institute.view.activity.HomeActivity
import com.cymezo.invoice.activity.InvoiceMainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.reactivex.functions.Consumer
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream

/** the orders tab lists the user's orders from the server, refreshes, deletes, and opens the invoices. */
@RunWith(RobolectricTestRunner::class)
class OrdersTabTest {

    @Before
    fun setUp() {
        Backend.server
        UserPrefs(ApplicationProvider.getApplicationContext()).agreePrivacy()
    }

    /** An earlier crop order of this user, made through the app's own client: upload, then order. */
    private fun orderACrop(): String {
        // Set inside the innermost callback; it stays null if any step of the chain never answers.
        var orderId: String? = null
        // Three calls are chained. The token gives an upload URL and key, the photo is uploaded to
        // that URL, and the crop order names the key. Each error Consumer rethrows so a failure
        // surfaces.
        HttpFactory.getOssToken(Consumer { oss ->
            val photo = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).apply { eraseColor(0xff3366cc.toInt()) }
            val jpeg = ByteArrayOutputStream().also { photo.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
            HttpFactory.uploadImage(oss.url, jpeg.toRequestBody("image/jpeg".toMediaTypeOrNull()), Consumer {
                val order = CropGenerateOrders()
                order.key = oss.key
                order.crop_size = listOf(295, 413)
                order.file_size = listOf(10, 100)
                val body = Gson().toJson(order).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                HttpFactory.cropGenerateOrders(body, Consumer { orderId = it.result?.order_id }, Consumer { throw it })
            }, Consumer { throw it })
        }, Consumer { throw it })
        // The callbacks run asynchronously, so the settle gives them time. error() then fails the
        // test if no order id came back.
        Screens.settle(2000)
        return orderId ?: error("no order made")
    }

    @Test
    fun listsRefreshesAndDeletesTheUsersOrders() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<BottomNavigationView>(R.id.bottom_bar).selectedItemId = R.id.navigation_my_order
        Screens.settle(2000)
        val list = home.findViewById<RecyclerView>(R.id.rv_order)
        val before = list.adapter!!.itemCount

        val orderId = orderACrop()
        home.findViewById<SmartRefreshLayout>(R.id.refresh).autoRefresh()
        Screens.settle(2500)
        // the newest order comes first; with orders the list ends in the print-list row
        assertEquals(if (before == 1) 2 else before + 1, list.adapter!!.itemCount)
        // Position 0 holds the newest order, which is the crop just made, so its name is the crop
        // title.
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("裁剪照片", row.findViewById<TextView>(R.id.ele_order_name).text.toString())

        row.findViewById<TextView>(R.id.ele_order_delete).performClick()
        Screens.settle(1500)
        // Request log entries start with the method and end with the path, so this matches a
        // DELETE of exactly this order.
        assertEquals(true, Backend.server.requests.any { it.startsWith("DELETE ") && it.endsWith("/order/$orderId") })
        assertEquals(before, list.adapter!!.itemCount)

        home.findViewById<TextView>(R.id.btInvoice).performClick()
        // nextStartedActivity returns the intent most recently started from home.
        assertEquals(InvoiceMainActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }
}
