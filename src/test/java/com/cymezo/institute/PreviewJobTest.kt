package com.cymezo.institute

import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.cymezo.institute.view.customView.ProductImageView
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** in the preview the user takes every background colour, sees its price, and the e-photo order is made at the server at that price, its photos on the spec's colours. */
@RunWith(RobolectricTestRunner::class)
class PreviewJobTest {

    @Test
    fun multiBackgroundOrderIsCreatedAtTheServer() {
        Backend.server
        val preview = OrderJob.preview("二寸")
        assertTrue(preview.findViewById<ProductImageView>(R.id.iv_photo).bitmap != null)
        preview.findViewById<View>(R.id.ll_multi_background).performClick()
        Screens.settle(500)
        assertEquals("¥14.90 保存电子照", preview.findViewById<Button>(R.id.bt_pay_ele).text.toString())

        val pay = OrderJob.payment(preview)
        assertEquals("¥ 14.90", pay.findViewById<TextView>(R.id.tv_pay_price).text.toString())
        pay.findViewById<View>(R.id.bt_pay).performClick()
        Screens.settle(2000)

        @Suppress("UNCHECKED_CAST")
        val orders = Backend.server.store.state["orders"] as Map<String, JsonObject>
        val order = orders.values.last { it.get("serial_number").asString == pay.findViewById<TextView>(R.id.tv_serial_number).text.toString() }
        assertEquals(1490, order.get("fee").asInt)
        val file = Backend.server.store.files[order.get("img_key").asString]!!
        val photo = BitmapFactory.decodeByteArray(file, 0, file.size)
        assertEquals(listOf(413, 579), listOf(photo.width, photo.height))   // made at the spec's pixels
        assertEquals(3, order.getAsJsonArray("url").size())   // the photo on each of the spec's three colours
        // the wall is the spec's colour (white made, 蓝 ordered), the face stays the customer's
        val blueFile = Backend.server.store.files[order.getAsJsonArray("url")[1].asString.substringAfterLast('/')]!!
        val blue = BitmapFactory.decodeByteArray(blueFile, 0, blueFile.size)
        val face = photo.getPixel(photo.width / 2, photo.height * 2 / 5)
        assertTrue(near(photo.getPixel(2, 2), Color.WHITE))
        assertTrue(near(blue.getPixel(2, 2), -12349733))   // colors.json 蓝色
        assertTrue(near(blue.getPixel(blue.width / 2, blue.height * 2 / 5), face) && !near(face, Color.WHITE) && !near(face, -12349733))
    }

    private fun near(a: Int, b: Int) = listOf(16, 8, 0).all { Math.abs((a shr it and 255) - (b shr it and 255)) <= 12 }
}
