package com.cymezo.IDPhotoVerify

import android.widget.TextView
import com.cymezo.IDPhotoVerify.activity.ContactActivity
import com.cymezo.IDPhotoVerify.activity.LocalPicActivity
import com.cymezo.IDPhotoVerify.activity.MainActivity
import com.cymezo.institute.Backend
import com.cymezo.institute.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J32: the older home keeps the served service phone; "my e-photos" leads to the contact page that shows it. */
@RunWith(RobolectricTestRunner::class)
class OlderLocalOrdersContactTest {

    @Test
    fun contactPageShowsTheServedPhone() {
        Backend.server
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        Screens.settle(1500)
        assertTrue(Backend.server.requests.any { it.startsWith("GET ") && it.endsWith("/phone_number") })

        val orders = Robolectric.buildActivity(LocalPicActivity::class.java).setup().get()
        Screens.settle(500)
        orders.callPhone(null)
        val contact: ContactActivity = Screens.follow(orders)
        assertEquals("客服电话：400-000-0000", contact.findViewById<TextView>(R.id.tv_phone_number).text.toString())
    }
}
