/*
 * Checks the file-size screen end to end. A 600 x 800 JPEG of noise is written to app storage,
 * chosen through the gallery, given a 20 to 50 KB range and saved. The orderId on the started
 * payment screen leads to the order in the backend's store. That order's uploaded file must fall
 * within the range, and its reported pixels must match the decoded file.
 */
package com.cymezo.institute

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.cymezo.gallery.Gallery
import com.cymezo.gallery.model.Photo
import com.cymezo.institute.http.HttpServiceProvider
import com.cymezo.institute.view.activity.ModifyFileSizeActivity
import com.cymezo.institute.view.activity.PayEleOrderActivity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import kotlin.random.Random

/** a large photo is brought to 20~50 KB; the order's file at the server is within that limit, the order tells its pixels. */
@RunWith(RobolectricTestRunner::class)
class ModifyFileSizeJobTest {

    @Test
    fun photoIsBroughtWithinTheAskedSize() {
        Backend.server
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val photo = File(context.filesDir, "big.jpg")
        // The fixed seed makes the noise, and so the JPEG's size, the same on each run.
        val random = Random(7)
        Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).apply {
            // OR-ing in 0xFF shl 24 forces full alpha, so only the colour channels are random.
            setPixels(IntArray(600 * 800) { random.nextInt() or (0xFF shl 24) }, 0, 600, 0, 0, 600, 800)
        }.let { b -> photo.outputStream().use { b.compress(Bitmap.CompressFormat.JPEG, 95, it) } }

        val modify = Robolectric.buildActivity(ModifyFileSizeActivity::class.java).setup().get()
        // The tap opens the picker first; setting Gallery.photo afterwards then delivers the
        // choice as the gallery would.
        modify.findViewById<View>(R.id.layoutAdd).performClick()
        Gallery.photo.value = Photo(Uri.fromFile(photo), photo.path)   // the photo chosen in the gallery
        Screens.settle(1500)
        modify.findViewById<EditText>(R.id.etMin).setText("20")
        modify.findViewById<EditText>(R.id.etMax).setText("50")
        modify.findViewById<View>(R.id.btSave).performClick()
        // The long settle covers shrinking, uploading and creating the order before the started
        // activity is read.
        Screens.settle(4000)

        val pay = shadowOf(modify).nextStartedActivity
        assertEquals(PayEleOrderActivity::class.java.name, pay.component!!.className)
        @Suppress("UNCHECKED_CAST")
        val order = (Backend.server.store.state["orders"] as Map<String, JsonObject>)[pay.getStringExtra("orderId")]!!
        val file = Backend.server.store.files[order.get("img_key").asString]!!
        // The range is 20480 to 51200 bytes inclusive; the message shows the real size on failure.
        assertTrue("${file.size} bytes", file.size in 20 * 1024..50 * 1024)
        // the order reports the pixels of the file it holds (shrunk to fit the limit), not the photo's 600 x 800
        val made = BitmapFactory.decodeByteArray(file, 0, file.size)
        // The app's own API client asks the server, and blockingFirst waits for its single answer.
        val info = HttpServiceProvider.apiService().orderInfo(pay.getStringExtra("orderId")!!).blockingFirst().result!!
        assertEquals(listOf("${made.width}", "${made.height}"), info.px_size)
        // A width under 600 shows the photo was shrunk in pixels, not only recompressed.
        assertTrue("${made.width} px", made.width < 600)
    }
}
