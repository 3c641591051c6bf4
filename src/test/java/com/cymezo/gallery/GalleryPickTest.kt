/*
 * Drives the gallery picker over one device photo from DevicePhotos. It opens the picker and
 * checks the album list, then clicks the first photo to open the preview. From there it presses
 * done and relays the preview's result back into the gallery by hand. The picked photo must then
 * appear in the shared Gallery.photo value, with its file path, and the gallery must close.
 */
package com.cymezo.gallery

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.gallery.activity.GalleryActivity
import com.cymezo.gallery.activity.PreviewActivity
import com.cymezo.institute.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** the picker lists the device's albums and photos, a photo opens in the preview, and done hands it back. */
@RunWith(RobolectricTestRunner::class)
class GalleryPickTest {

    @Test
    fun aPhotoIsPreviewedAndHandedBack() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)) // the device clock is past the click throttles
        // One photo is listed, so the "all photos" album and the Camera folder album are the only
        // two expected.
        val file = DevicePhotos.add()
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java).setup().get()
        // Time for the media query and the list adapters to fill.
        Screens.settle(1500)
        val albums = gallery.findViewById<RecyclerView>(R.id.rv_album_items)
        assertEquals(2, albums.adapter!!.itemCount) // "所有图片" and the Camera folder
        val grid = gallery.findViewById<RecyclerView>(R.id.rv_photos)
        // Clicking the image itself, rather than its selector, opens the preview.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_photo).performClick()
        // Peeked rather than taken, so the started intent stays queued for Screens.follow while
        // its copy is kept to answer the request below.
        val toPreview = shadowOf(gallery).peekNextStartedActivityForResult().intent
        val preview: PreviewActivity = Screens.follow(gallery)
        preview.findViewById<View>(R.id.tv_done).performClick()
        // Done finishes the preview at once; its result is delivered only on the next line.
        assertTrue(preview.isFinishing)
        // Robolectric does not pass a finished activity's result back on its own, so the preview's
        // result intent is handed to the gallery here.
        shadowOf(gallery).receiveResult(toPreview, Activity.RESULT_OK, shadowOf(preview).resultIntent)
        // The gallery publishes the returned photo in Gallery.photo; its path must be the file
        // DevicePhotos wrote.
        assertEquals(file.absolutePath, Gallery.photo.value!!.path)
        assertTrue(gallery.isFinishing)
    }
}
