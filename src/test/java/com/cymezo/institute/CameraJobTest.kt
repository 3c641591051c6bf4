package com.cymezo.institute

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cymezo.gallery.Gallery
import com.cymezo.gallery.activity.GalleryActivity
import com.cymezo.gallery.model.Photo
import com.cymezo.institute.model.bean.apiV2.ManufactureBean
import com.cymezo.institute.view.activity.ManufactureActivity
import com.cymezo.institute.view.activity.NewCameraActivity
import com.cymezo.institute.view.activity.NewPreviewActivity
import com.cymezo.institute.view.activity.PayEleOrderActivity
import com.cymezo.institute.view.activity.SearchActivity
import com.cymezo.institute.view.customView.ProductImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/** Photos and screens the camera and editing tests share. */
object PhotoJob {
    /** A portrait photo of a person on a mid-grey wall (what the album holds). */
    fun portrait(): File {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.rgb(150, 140, 130))
        val paint = Paint().apply { color = Color.rgb(220, 180, 150) }
        canvas.drawOval(200f, 150f, 400f, 420f, paint)
        paint.color = Color.rgb(40, 40, 60)
        canvas.drawRect(100f, 500f, 500f, 800f, paint)
        val file = File(context.filesDir, "portrait.jpg")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }

    /** Searches the spec by typing its name and opens the camera for the first result. */
    fun cameraFor(keyword: String): NewCameraActivity {
        val intent = Intent(ApplicationProvider.getApplicationContext(), SearchActivity::class.java).putExtra("search_switch", 1)
        val search = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        search.findViewById<EditText>(R.id.et_search).setText(keyword)
        search.findViewById<View>(R.id.tv_search).performClick()
        Screens.settle(1500)
        row(search.findViewById(R.id.rv_search_result), 0).performClick()
        val camera: NewCameraActivity = Screens.follow(search)
        Screens.settle(1500)
        return camera
    }

    /** Row [position] of a list, laid out as on a phone screen. */
    fun row(list: RecyclerView, position: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 1280)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Waits until the host's camera has started a preview after [previews] (HostCamera.previews before the screen opened). */
    fun awaitPreview(previews: Int) {
        repeat(100) { if (HostCamera.previews == previews) Screens.settle(100) }
    }

    /** Takes [photo]'s scene with the camera screen's shutter (the host's camera); answers the intent of the editing screen. */
    fun shoot(camera: NewCameraActivity, photo: File): Intent {
        HostCamera.scene = BitmapFactory.decodeFile(photo.path)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))   // past the shutter's click throttle
        camera.findViewById<View>(R.id.camera_take_photo).performClick()
        Screens.settle(4000)
        return shadowOf(camera).nextStartedActivity ?: error("no editing screen started")
    }

    /** Picks the photo from the album on the camera screen; answers the intent of the editing screen. */
    fun pickFromAlbum(camera: NewCameraActivity, photo: File): Intent {
        camera.findViewById<View>(R.id.tv_album).performClick()
        assertEquals(GalleryActivity::class.java.name, shadowOf(camera).nextStartedActivity.component!!.className)
        Gallery.photo.value = Photo(Uri.fromFile(photo), photo.path)   // the photo chosen in the gallery
        Screens.settle(4000)
        return shadowOf(camera).nextStartedActivity ?: error("no editing screen started")
    }
}

/** The steps after the camera: editing, preview and payment screens, as the user goes through them. */
object OrderJob {
    /** The editing screen of the spec's photo from the album, once its made photo shows. */
    fun manufacture(keyword: String): ManufactureActivity {
        val edit = PhotoJob.pickFromAlbum(PhotoJob.cameraFor(keyword), PhotoJob.portrait())
        val manufacture = Robolectric.buildActivity(ManufactureActivity::class.java, edit).setup().get()
        Screens.settle(3000)
        return manufacture
    }

    /** Saves the edited photo: the preview screen, once its photo shows. */
    fun preview(keyword: String): NewPreviewActivity {
        val manufacture = manufacture(keyword)
        manufacture.findViewById<View>(R.id.tv_save).performClick()
        val preview: NewPreviewActivity = Screens.follow(manufacture)
        Screens.settle(3000)
        return preview
    }

    /** Pays the e-photo from the preview: the payment screen. */
    fun payment(preview: NewPreviewActivity): PayEleOrderActivity {
        preview.findViewById<View>(R.id.bt_pay_ele).performClick()
        Screens.settle(2000)
        return Screens.follow(preview)
    }

    /** An e-photo order of the spec that the server has as paid: the intent of its detail, as payment opens it. */
    fun paidOrder(keyword: String, everyBackground: Boolean = false): Intent {
        val preview = preview(keyword)
        if (everyBackground) preview.findViewById<View>(R.id.ll_multi_background).performClick()
        val pay = payment(preview)
        pay.findViewById<View>(R.id.bt_pay).performClick()
        Screens.settle(2000)
        @Suppress("UNCHECKED_CAST")
        val orders = Backend.server.store.state["orders"] as Map<String, com.google.gson.JsonObject>
        val serial = pay.findViewById<android.widget.TextView>(R.id.tv_serial_number).text.toString()
        orders.values.last { it.get("serial_number").asString == serial }.addProperty("paid", true)   // paid elsewhere (test only)
        pay.findViewById<View>(R.id.bt_pay).performClick()
        Screens.settle(1500)
        return shadowOf(pay).nextStartedActivity
    }
}

/** a photo for a spec taken with the shutter is uploaded to the server's OSS url, made by the manufacture task and shown for editing. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraJobTest {

    @Test
    fun shutterPhotoIsUploadedMadeToTheSpecAndShown() {
        Backend.server
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(android.Manifest.permission.CAMERA)
        val previews = HostCamera.previews
        val camera = PhotoJob.cameraFor("一寸")
        PhotoJob.awaitPreview(previews)
        val edit = PhotoJob.shoot(camera, PhotoJob.portrait())

        assertEquals(ManufactureActivity::class.java.name, edit.component!!.className)
        val key = edit.getStringExtra("imageKey")!!
        assertTrue(Backend.server.requests.any { it == "PUT api.service.example /oss/$key" })
        assertNotNull(Backend.server.store.files[key])
        val made = (edit.getSerializableExtra("manufacture") as ManufactureBean).result!!.first()
        val file = Backend.server.store.files[made.key]!!
        val picture = BitmapFactory.decodeByteArray(file, 0, file.size)
        assertEquals(295.0 / 413, picture.width.toDouble() / picture.height, 0.01)

        val manufacture = Robolectric.buildActivity(ManufactureActivity::class.java, edit).setup().get()
        Screens.settle(4000)
        val shown = manufacture.findViewById<ProductImageView>(R.id.iv_photo).bitmap!!
        assertEquals(listOf(picture.width, picture.height), listOf(shown.width, shown.height))
    }
}
