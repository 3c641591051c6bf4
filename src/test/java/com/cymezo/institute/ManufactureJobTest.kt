package com.cymezo.institute

import android.graphics.Color
import android.view.View
import com.cymezo.institute.view.customView.ProductImageView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** J5: on the editing screen a background colour repaints the photo, and chosen clothes are made by the server's task and shown. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ManufactureJobTest {

    @Test
    fun colourAndClothesChangeThePhoto() {
        Backend.server
        val manufacture = OrderJob.manufacture("一寸")
        val photo = manufacture.findViewById<ProductImageView>(R.id.iv_photo)

        PhotoJob.row(manufacture.findViewById(R.id.rvBackground), 1).findViewById<View>(R.id.PEB_item_ib_backColor).performClick()
        Screens.settle(1000)
        assertEquals(-12349733, photo.bitmap!!.getPixel(2, 2))   // the spec's second colour, blue

        val tasks = Backend.server.requests.count { it.endsWith("/manufacture_task") }
        manufacture.findViewById<TabLayout>(R.id.manufacture_bar).getTabAt(2)!!.select()
        Screens.settle(500)
        PhotoJob.row(manufacture.findViewById(R.id.rv_clothes_list), 0).performClick()
        Screens.settle(3000)
        assertEquals(tasks + 1, Backend.server.requests.count { it.endsWith("/manufacture_task") })
        val shown = photo.bitmap!!
        assertEquals(-12349733, shown.getPixel(2, 2))
        val shirt = shown.getPixel(shown.width / 2, shown.height * 4 / 5)   // the white shirt of the served suit
        assertTrue(Color.red(shirt) > 220 && Color.green(shirt) > 220 && Color.blue(shirt) > 220)
    }
}
