package com.cymezo.marry

import android.Manifest
import android.app.Application
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import android.widget.TextView
import android.graphics.BitmapFactory
import com.cymezo.institute.Backend
import com.cymezo.institute.HostCamera
import com.cymezo.institute.PhotoJob
import com.cymezo.institute.R
import com.cymezo.institute.Screens
import com.cymezo.institute.view.activity.PayEleOrderActivity
import com.cymezo.marry.ui.activity.MarryCameraActivity
import com.cymezo.marry.ui.activity.MarryPreviewActivity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** a couple photo taken with the shutter is made into a wedding photo, previewed, and its e-photo order is created at the server at the wedding price. */
@RunWith(RobolectricTestRunner::class)
class MarryPhotoTest {

    @Test
    fun shutterPhotoBecomesAWeddingPhotoOrder() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)) // the device clock is past the click throttles
        Backend.server
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
        val previews = HostCamera.previews
        val camera = Robolectric.buildActivity(MarryCameraActivity::class.java).setup().get()
        HostCamera.scene = BitmapFactory.decodeFile(PhotoJob.portrait().path)   // the couple in front of the host's camera
        PhotoJob.awaitPreview(previews)
        camera.findViewById<View>(R.id.camera_take_photo).performClick()
        repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); Thread.sleep(200) } // the task is polled once a second
        val preview: MarryPreviewActivity = Screens.follow(camera)
        Screens.settle(2000)
        preview.findViewById<View>(R.id.btPay).performClick()
        val pay: PayEleOrderActivity = Screens.follow(preview)
        val serial = pay.intent.getStringExtra("serialNumber")!!
        assertEquals(serial, pay.findViewById<TextView>(R.id.tv_serial_number).text.toString())
        pay.findViewById<View>(R.id.bt_pay).performClick()
        Screens.settle(2000)
        assertTrue(Backend.server.requests.any { it.startsWith("POST ") && it.endsWith("/order/electronic") })
        @Suppress("UNCHECKED_CAST")
        val order = (Backend.server.store.state["orders"] as Map<String, JsonObject>).values.last { it.get("serial_number").asString == serial }
        assertEquals(1990, order.get("fee").asInt)   // app_switch wedding_ele_price
    }
}
