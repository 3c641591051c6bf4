/*
 * Drives one crop job through the screens: a 600x800 JPEG written to app storage is picked as the
 * gallery photo, a spec is chosen from the crop list, and the crop is saved, previewed and
 * ordered. The test then checks the server side: the order stored under the id passed to the pay
 * screen carries the spec's px_size, and its uploaded image decodes to exactly that size.
 */
package com.cymezo.institute

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cymezo.gallery.Gallery
import com.cymezo.gallery.model.Photo
import com.cymezo.institute.view.activity.CropHomeActivity
import com.cymezo.institute.view.activity.CropPhotoActivity
import com.cymezo.institute.view.activity.CropPreviewActivity
import com.cymezo.institute.view.activity.PayEleOrderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import com.google.gson.JsonObject
import stubserver.Store
import java.io.File

/** crop an own photo to a listed spec; the crop order is made at the server with the spec's pixel size. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropJobTest {

    @Test
    fun ownPhotoIsCroppedToTheSpecAndOrdered() {
        // The bare read evaluates Backend.server before any activity is built.
        Backend.server
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val photo = File(context.filesDir, "own.jpg")
        val bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 120, 80)) }
        photo.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }

        val home = Robolectric.buildActivity(CropHomeActivity::class.java).setup().get()
        // The photo click comes first, and the gallery value is set only after it, as the pick
        // that answers that click.
        home.findViewById<View>(R.id.ivPhoto).performClick()
        Gallery.photo.value = Photo(Uri.fromFile(photo), photo.path)   // the photo chosen in the gallery
        home.findViewById<View>(R.id.btChooseSpec).performClick()
        val crop: CropPhotoActivity = Screens.follow(home)
        Screens.settle(2000)
        val specs = crop.findViewById<RecyclerView>(R.id.rv_crop_spec_info)
        // RecyclerView creates its view holders only during layout, so without this measure and
        // layout the row lookup below returns null and the !! fails.
        specs.measure(0, 0); specs.layout(0, 0, 1000, 300)
        specs.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("300 dpi", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_spec_ppi).text.toString())   // the spec sheet
        ShadowDialog.getLatestDialog()?.dismiss()
        crop.findViewById<View>(R.id.tv_save).performClick()
        Screens.settle(2000)
        val preview: CropPreviewActivity = Screens.follow(crop)
        val cropped = (preview.findViewById<ImageView>(R.id.iv_crop_preview).drawable as BitmapDrawable).bitmap
        // 295/413 is about 0.714, while the source is 600/800 = 0.75; that gap of 0.036 is beyond
        // the 0.01 tolerance, so a source that was only scaled would fail here.
        assertEquals(295f / 413f, cropped.width.toFloat() / cropped.height, 0.01f)   // the spec's box
        preview.findViewById<View>(R.id.bt_crop_save).performClick()
        (ShadowDialog.getLatestDialog() as Dialog).findViewById<View>(R.id.pay_replace).performClick()
        Screens.settle(3000)

        val pay = shadowOf(preview).nextStartedActivity
        assertEquals(PayEleOrderActivity::class.java.name, pay.component!!.className)
        @Suppress("UNCHECKED_CAST")
        val order = (Backend.server.store.state["orders"] as Map<String, JsonObject>)[pay.getStringExtra("orderId")]!!
        // The expected size is px_size of spec_id 1 in the served specs, compared as strings,
        // width then height.
        val spec = Store.data("institute/specs.json").asJsonArray.map { it.asJsonObject }
            .first { it.get("spec_id").asInt == 1 }.getAsJsonArray("px_size").map { it.asString }
        assertEquals(spec, order.getAsJsonArray("px_size").map { it.asString })
        val file = Backend.server.store.files[order.get("img_key").asString]!!
        val made = BitmapFactory.decodeByteArray(file, 0, file.size)
        // The uploaded image must decode to that px_size exactly, not only to its ratio as checked
        // on the preview.
        assertEquals(listOf(spec[0].toInt(), spec[1].toInt()), listOf(made.width, made.height))
        // Logged requests are matched by method prefix and path suffix, so the host part of the
        // logged URL does not matter.
        assertTrue(Backend.server.requests.any { it.startsWith("POST ") && it.endsWith("/crop_order") })
    }
}
