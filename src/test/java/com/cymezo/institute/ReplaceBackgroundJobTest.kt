/*
 * Drives the background replacement flow. A 300 x 400 JPEG with a green backdrop and a dark oval
 * is written. A 9 MB file is offered first and refused, then the real photo leads to
 * ReplacementBackgroundActivity. There red is picked, saved and paid for through a dialog. The
 * order's uploaded file is then decoded and checked at a corner and inside the oval. GraphicsMode
 * NATIVE makes Canvas drawing and JPEG coding produce real pixels to check.
 */
package com.cymezo.institute

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.cymezo.gallery.Gallery
import com.cymezo.gallery.model.Photo
import com.cymezo.institute.view.activity.PayEleOrderActivity
import com.cymezo.institute.view.activity.ReplaceBackgroundHomeActivity
import com.cymezo.institute.view.activity.ReplacementBackgroundActivity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.RandomAccessFile
import kotlin.math.abs

/** a photo over 8 MB is refused; an own photo before a green backdrop gets the red background; the order's picture has it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReplaceBackgroundJobTest {

    @Test
    fun ownPhotoGetsTheChosenBackgroundColour() {
        Backend.server
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val photo = File(context.filesDir, "person.jpg")
        val bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.rgb(120, 200, 120))
            // The oval spans x 80 to 220 and y 60 to 400. So (150, 250) lies inside it and (5, 5)
            // lies in the backdrop.
            drawOval(80f, 60f, 220f, 400f, Paint().apply { color = Color.rgb(60, 40, 30) })
        }
        photo.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }

        val home = Robolectric.buildActivity(ReplaceBackgroundHomeActivity::class.java).setup().get()
        // setLength makes a file of 9 x 1024 x 1024 = 9,437,184 bytes without writing any content.
        // It is refused on size alone and is never an image.
        val large = File(context.filesDir, "large.jpg").apply { RandomAccessFile(this, "rw").use { it.setLength(9L * 1024 * 1024) } }
        home.findViewById<View>(R.id.ivPhoto).performClick()
        Gallery.photo.value = Photo(Uri.fromFile(large), large.path)   // over 8 MB: refused
        // The large photo was refused, so pressing the button finds no photo and only toasts.
        home.findViewById<View>(R.id.btChoose).performClick()
        assertEquals("请先上传照片", ShadowToast.getTextOfLatestToast())   // 下一步 has no photo to go on with
        Screens.settle(400)   // past the click throttle (it reads the wall clock)
        home.findViewById<View>(R.id.ivPhoto).performClick()
        Gallery.photo.value = Photo(Uri.fromFile(photo), photo.path)   // the photo chosen in the gallery
        home.findViewById<View>(R.id.btChoose).performClick()
        // Screens.follow returns the activity that home started.
        val replace: ReplacementBackgroundActivity = Screens.follow(home)
        Screens.settle(3000)
        replace.findViewById<View>(R.id.rb_red).performClick()
        replace.findViewById<View>(R.id.tv_save).performClick()
        // The pay_replace choice in the save dialog is what leads to the order and the payment
        // screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.pay_replace).performClick()
        Screens.settle(3000)

        // The payment screen is started from the replacement activity, not from home.
        val pay = shadowOf(replace).nextStartedActivity
        assertEquals(PayEleOrderActivity::class.java.name, pay.component!!.className)
        @Suppress("UNCHECKED_CAST")
        val order = (Backend.server.store.state["orders"] as Map<String, JsonObject>)[pay.getStringExtra("orderId")]!!
        val file = Backend.server.store.files[order.get("img_key").asString]!!
        val made = BitmapFactory.decodeByteArray(file, 0, file.size)
        // The summed per-channel distance must stay under 40 to allow for JPEG loss. For example,
        // (200, 10, 30) against (0xD9, 0x00, 0x1B) gives 17 + 10 + 3 = 30 and passes.
        fun near(c: Int, r: Int, g: Int, b: Int) = abs(Color.red(c) - r) + abs(Color.green(c) - g) + abs(Color.blue(c) - b) < 40
        assertTrue(near(made.getPixel(5, 5), 0xD9, 0x00, 0x1B))
        // Inside the oval the photo's own colour, 60, 40, 30, must remain, so only the backdrop
        // was replaced.
        assertTrue(near(made.getPixel(150, 250), 60, 40, 30))
    }
}
