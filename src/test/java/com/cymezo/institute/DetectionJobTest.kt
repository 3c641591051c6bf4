/*
 * Searches a spec by name, opens the first result into the check screen and answers its album with
 * a 600x800 light grey JPEG. The server's verdict must be the fail text. The details screen must
 * show the spec's 295 * 413 px and 10～100KB limits next to the photo's own 600x800px size.
 */
package com.cymezo.institute

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cymezo.gallery.Gallery
import com.cymezo.gallery.model.Photo
import com.cymezo.institute.view.activity.DetectionInfoActivity
import com.cymezo.institute.view.activity.DetectionResultActivity
import com.cymezo.institute.view.activity.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** a photo checked against the searched spec; the server's verdict and its items are shown. */
@RunWith(RobolectricTestRunner::class)
class DetectionJobTest {

    @Test
    fun photoIsCheckedAgainstTheSpec() {
        // Evaluated first so the backend object exists before the search screen starts.
        Backend.server
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val photo = File(context.filesDir, "check.jpg")
        Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.LTGRAY) }
            .let { b -> photo.outputStream().use { b.compress(Bitmap.CompressFormat.JPEG, 90, it) } }

        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()   // search_switch 0: check
        search.findViewById<EditText>(R.id.et_search).setText("一寸")
        search.findViewById<View>(R.id.tv_search).performClick()
        Screens.settle(2000)
        val results = search.findViewById<RecyclerView>(R.id.rv_search_result)
        // Laid out by hand because RecyclerView binds its rows only during layout; without it the
        // first holder is null.
        results.measure(0, 0); results.layout(0, 0, 1000, 2000)
        results.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val result: DetectionResultActivity = Screens.follow(search)
        Gallery.photo.value = Photo(Uri.fromFile(photo), photo.path)   // the album opened at once: the chosen photo
        Screens.settle(3000)

        // The verdict is compared to the app's own fail string resource, so a change of its
        // wording does not break the test.
        assertEquals(context.getString(R.string.detection_result_fail), result.findViewById<TextView>(R.id.detection_result_tv).text)
        result.findViewById<View>(R.id.tv_load_more).performClick()
        val info: DetectionInfoActivity = Screens.follow(result)
        assertEquals("295 * 413 px", info.findViewById<TextView>(R.id.detection_info_px_tv).text.toString())
        assertEquals("10～100KB", info.findViewById<TextView>(R.id.detection_info_file_len_tv).text.toString())
        // The photo's size must appear in some text of the info screen; 600x800 is the bitmap
        // written above, so this ties the shown item to the checked photo.
        assertEquals(true, Screens.texts(info.window.decorView).any { it.contains("600x800px") })
    }
}
