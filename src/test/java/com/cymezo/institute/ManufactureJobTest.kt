package com.cymezo.institute

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.test.platform.app.InstrumentationRegistry
import com.cymezo.institute.view.activity.ManufactureActivity
import com.cymezo.institute.view.customView.ProductImageView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** on the editing screen a background colour repaints the photo, basic beauty brightens the face, and chosen clothes are made by the server's task and shown. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ManufactureJobTest {

    @Test
    fun colourBeautyAndClothesChangeThePhoto() {
        Backend.server
        val manufacture = OrderJob.manufacture("一寸")
        val photo = manufacture.findViewById<ProductImageView>(R.id.iv_photo)

        PhotoJob.row(manufacture.findViewById(R.id.rvBackground), 1).findViewById<View>(R.id.PEB_item_ib_backColor).performClick()
        Screens.settle(1000)
        assertEquals(-12349733, photo.bitmap!!.getPixel(2, 2))   // the spec's second colour, blue

        fun light(c: Int) = Color.red(c) + Color.green(c) + Color.blue(c)
        val plain = photo.bitmap!!.let { it.getPixel(it.width / 2, it.height * 2 / 5) }   // within the face
        manufacture.findViewById<TabLayout>(R.id.manufacture_bar).getTabAt(1)!!.select()
        Screens.settle(500)
        manufacture.findViewById<View>(R.id.layoutBasicBeauty).performClick()
        Screens.settle(1000)
        val fair = photo.bitmap!!
        assertTrue(light(fair.getPixel(fair.width / 2, fair.height * 2 / 5)) > light(plain))
        assertEquals(-12349733, fair.getPixel(2, 2))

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

        // turned, the screen comes back showing one tab, not a new one laid over the restored
        val state = Bundle()
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(manufacture, state)
        val turned = Robolectric.buildActivity(ManufactureActivity::class.java, manufacture.intent).setup(state).get()
        Screens.settle(3000)
        assertEquals(1, turned.supportFragmentManager.fragments.count { it.isVisible })
    }
}
