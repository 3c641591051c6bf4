/*
 * Covers two order screens of the older generation. The first starts MainActivity so it fetches
 * the service phone, opens the contact page from the Java LocalPicActivity and checks the phone
 * shown, then taps the footer row of the Kotlin LocalPicActivity. The second uploads two photos
 * and saves their print order ids through SpTool. It then selects all in LocalPicComposingActivity
 * and follows the merged commit to ComposingPaymentActivity.
 */
package com.cymezo.IDPhotoVerify

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Base64
import android.widget.Button
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import com.cymezo.IDPhotoVerify.activity.ContactActivity
import com.cymezo.IDPhotoVerify.activity.LocalPicActivity
import com.cymezo.IDPhotoVerify.activity.MainActivity
import com.cymezo.IDPhotoVerify.main.ComposingPaymentActivity
import com.cymezo.IDPhotoVerify.main.LocalPicComposingActivity
import com.cymezo.IDPhotoVerify.network.ApiClient
import com.cymezo.IDPhotoVerify.network.ApiService
import com.cymezo.IDPhotoVerify.util.SpTool
import com.cymezo.institute.Backend
import com.cymezo.institute.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.ByteArrayOutputStream

/** the older home keeps the served service phone; "my e-photos" leads to the contact page that shows it; print orders are paid together. */
@RunWith(RobolectricTestRunner::class)
class OlderLocalOrdersContactTest {

    @Test
    fun contactPageShowsTheServedPhone() {
        Backend.server
        // Declaring the Custom Tabs service action unbindable makes any bind to that service fail
        // on this host.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        Screens.settle(1500)
        // The contact page's number is expected to come from this GET, since the orders screen is
        // only built afterwards.
        assertTrue(Backend.server.requests.any { it.startsWith("GET ") && it.endsWith("/phone_number") })

        val orders = Robolectric.buildActivity(LocalPicActivity::class.java).setup().get()
        Screens.settle(500)
        // callPhone is called directly with a null View, the way a layout onClick handler is
        // invoked but without a view.
        orders.callPhone(null)
        val contact: ContactActivity = Screens.follow(orders)
        assertEquals("客服电话：400-000-0000", contact.findViewById<TextView>(R.id.tv_phone_number).text.toString())

        // The Kotlin list's "--- 已经到底了 ---" footer row is tapped: nothing opens and nothing throws.
        val ktOrders = Robolectric.buildActivity(com.cymezo.IDPhotoVerify.main.LocalPicActivity::class.java).setup().get()
        Screens.settle(500)
        val list = ktOrders.findViewById<ListView>(R.id.local_pic_list_view)
        // count - 1 is the footer row; performItemClick gets a freshly made view for it and id 0.
        list.performItemClick(list.adapter.getView(list.count - 1, null, list), list.count - 1, 0)
        // Null means the tap started no activity.
        assertNull(shadowOf(ktOrders).nextStartedActivity)
    }

    /** Two unpaid print orders of this phone, all chosen: 合并支付 makes one merged order at the stand-in and opens its payment at the list's discounted total. */
    @Test
    fun mergedPaymentOpensItsPaymentScreen() {
        Backend.server
        val app = RuntimeEnvironment.getApplication()
        val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.LTGRAY) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val body = """{"spec_id":"1","file":"${Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP)}"}"""
        // Each upload of the same body makes a separate order; only its order_id_print is kept, so
        // two uploads give two print ids.
        val prints = (1..2).map {
            ApiClient.getInstance().create(ApiService::class.java).uploadPhoto(body.toRequestBody("application/json".toMediaType())).execute().body()!!.result!!.order_id_print!!
        }
        // Saved before the screen is built, so they are present when it loads its list.
        SpTool(app).saveLocalPrintOrders(prints)

        val orders = Robolectric.buildActivity(LocalPicComposingActivity::class.java).setup().get()
        Screens.settle(1000)
        orders.findViewById<CheckBox>(R.id.local_print_check_all).performClick()
        assertTrue(orders.findViewById<TextView>(R.id.local_print_price).text.startsWith("实付总额¥21.00"))   // 2 版 at 7折
        orders.findViewById<Button>(R.id.local_print_commit).performClick()
        Screens.settle(1000)
        // peek, unlike next, leaves the started intent queued.
        val intent = shadowOf(orders).peekNextStartedActivity()
        assertEquals(ComposingPaymentActivity::class.java.name, intent.component!!.className)
        assertEquals("merge", intent.getStringExtra("from"))
        assertTrue(intent.getStringExtra("order_id_print")!!.startsWith("C"))
        val payment: ComposingPaymentActivity = Screens.follow(orders)
        // 21.00 splits into root word "21" and suffix ".00", the same total the list showed.
        assertEquals("21", payment.findViewById<TextView>(R.id.payment_root_word).text.toString())   // the list's merged price
        assertEquals(".00", payment.findViewById<TextView>(R.id.payment_suffix).text.toString())
    }
}
