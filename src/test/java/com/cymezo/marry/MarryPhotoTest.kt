package com.cymezo.marry

import android.Manifest
import android.app.Application
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.gallery.DevicePhotos
import com.cymezo.gallery.activity.GalleryActivity
import com.cymezo.institute.Backend
import com.cymezo.institute.R
import com.cymezo.institute.Screens
import com.cymezo.institute.view.activity.PayEleOrderActivity
import com.cymezo.marry.ui.activity.MarryCameraActivity
import com.cymezo.marry.ui.activity.MarryPreviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J25: a couple photo from the album is made into a wedding photo, previewed, and its e-photo order is created at the server. */
@RunWith(RobolectricTestRunner::class)
class MarryPhotoTest {

    @Test
    fun albumPhotoBecomesAWeddingPhotoOrder() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)) // the device clock is past the click throttles
        Backend.server
        DevicePhotos.add()
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
        val camera = Robolectric.buildActivity(MarryCameraActivity::class.java).setup().get()
        camera.findViewById<View>(R.id.tv_camera_album).performClick()
        val gallery: GalleryActivity = Screens.follow(camera)
        Screens.settle(1500)
        gallery.findViewById<RecyclerView>(com.cymezo.gallery.R.id.rv_photos).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<View>(com.cymezo.gallery.R.id.iv_selector).performClick()
        gallery.findViewById<View>(com.cymezo.gallery.R.id.tv_done).performClick()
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
    }
}
