package com.cymezo.shape

import android.Manifest
import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cymezo.institute.Backend
import com.cymezo.institute.R
import com.cymezo.institute.Screens
import com.cymezo.institute.view.activity.PayEleOrderActivity
import com.cymezo.shape.ui.activity.ShapeCameraActivity
import com.cymezo.shape.ui.activity.ShapeEditActivity
import com.cymezo.shape.ui.activity.ShapeSaveActivity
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
import org.robolectric.shadows.ShadowDialog

/** a selfie taken on the portrait camera is made into a portrait, made again for the chosen spec, saved on every colour, and its e-photo order is created at the server at the portrait price with the five photos. */
@RunWith(RobolectricTestRunner::class)
class ShapePortraitTest {

    @Test
    fun selfieBecomesAPortraitOrder() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)) // the device clock is past the click throttles
        Backend.server
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
        val camera = Robolectric.buildActivity(ShapeCameraActivity::class.java).setup().get()
        Screens.settle(1500)
        camera.findViewById<View>(R.id.shape_take_photo).performClick()
        Screens.settle(3000)
        val edit: ShapeEditActivity = Screens.follow(camera)
        Screens.settle(2000)
        val made = Backend.server.requests.count { it.endsWith("/shape/image") }
        edit.findViewById<View>(R.id.select_shape_spec).performClick()   // the spec sheet: 一寸形象照
        val specs = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_shape_list)
        specs.measure(0, 0); specs.layout(0, 0, 1000, 2000)
        specs.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.select_ok).performClick()
        Screens.settle(2000)
        assertEquals("已选  一寸形象照", edit.findViewById<TextView>(R.id.select_shape_spec).text.toString())
        assertEquals(made + 1, Backend.server.requests.count { it.endsWith("/shape/image") })   // made again for the spec
        edit.findViewById<View>(R.id.shape_edit_save).performClick()
        val save: ShapeSaveActivity = Screens.follow(edit)
        Screens.settle(2000)
        save.findViewById<View>(R.id.shape_multiple_backgrounds).performClick()   // every colour
        save.findViewById<View>(R.id.button_pay_shape).performClick()
        Screens.settle(2000)
        val pay: PayEleOrderActivity = Screens.follow(save)
        val serial = pay.intent.getStringExtra("serialNumber")!!
        assertEquals(serial, pay.findViewById<TextView>(R.id.tv_serial_number).text.toString())
        assertEquals("¥ 29.90", pay.findViewById<TextView>(R.id.tv_pay_price).text.toString())
        assertEquals(-1, pay.intent.getIntExtra("backNumber", 0))   // the order is for every colour
        pay.findViewById<View>(R.id.bt_pay).performClick()
        Screens.settle(2000)
        assertTrue(Backend.server.requests.any { it.startsWith("POST ") && it.endsWith("/order/electronic") })
        @Suppress("UNCHECKED_CAST")
        val order = (Backend.server.store.state["orders"] as Map<String, JsonObject>).values.last { it.get("serial_number").asString == serial }
        assertEquals(2990, order.get("fee").asInt)   // app_switch half_body_multi_background_price
        assertEquals(5, order.getAsJsonArray("url").size())   // the portrait on each of the five backgrounds
    }
}
