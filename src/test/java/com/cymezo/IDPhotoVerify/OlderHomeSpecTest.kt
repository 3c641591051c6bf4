/*
 * Walks the older home into search. The search switch opens SearchActivity, a served hot word
 * triggers a spec search, and a tap plus an Enter press in the field must keep the text and search
 * exactly once. The first result then opens SpecInfoActivity with the passport title and a pixel
 * size.
 */
package com.cymezo.IDPhotoVerify

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.IDPhotoVerify.activity.MainActivity
import com.cymezo.IDPhotoVerify.activity.SearchActivity
import com.cymezo.IDPhotoVerify.activity.SpecInfoActivity
import com.cymezo.IDPhotoVerify.view.SearchEditText
import com.cymezo.institute.Backend
import com.cymezo.institute.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** from the older home, a hot word searches the server and its spec's requirement sheet shows. */
@RunWith(RobolectricTestRunner::class)
class OlderHomeSpecTest {

    @Test
    fun hotWordLeadsToTheServedSpecSheet() {
        // Read first so Backend.server's getter runs before the home screen makes any request.
        Backend.server
        // the host has no browser offering Custom Tabs (as on a phone without Chrome)
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService")
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.findViewById<View>(R.id.main_search_switch_on).performClick()
        val search: SearchActivity = Screens.follow(home)
        Screens.settle(1500)

        val hot = search.findViewById<ViewGroup>(R.id.hotword_tag_layout)
        // Each hot word is a child of the tag layout holding a tag_text view. Texts are read in
        // child order, so the index found below points at the same tag.
        val tags = (0 until hot.childCount).map { hot.getChildAt(it).findViewById<TextView>(R.id.tag_text) }
        val words = tags.map { it.text.toString() }
        val passport = words.indexOf("护照")
        // The message lists the served words, so a missing 护照 shows what came instead.
        assertTrue("hot words: $words", passport >= 0)
        tags[passport].performClick()
        Screens.settle(1500)
        assertTrue(Backend.server.requests.any { it.startsWith("GET ") && it.contains("/specs/") })
        // a tap in the focused search field keeps its words, and one press of Enter searches once
        val field = search.findViewById<SearchEditText>(R.id.search_edit_text)
        field.performClick()   // what the framework calls for that tap
        assertEquals("护照", field.text.toString())
        // Baseline count of /specs/ requests, so the Enter press can be checked to add exactly
        // one.
        val searches = Backend.server.requests.count { it.contains("/specs/") }
        field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        Screens.settle(1500)
        assertEquals(searches + 1, Backend.server.requests.count { it.contains("/specs/") })

        val results = search.findViewById<RecyclerView>(R.id.spec_list_view)
        // Measuring and laying out at 720x1280 makes the RecyclerView create its rows; without a
        // layout pass it has no child to click.
        results.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        results.layout(0, 0, 720, 1280)
        results.getChildAt(0).performClick()
        val info: SpecInfoActivity = Screens.follow(search)
        assertEquals("护照", info.findViewById<TextView>(R.id.spec_info_title).text.toString())
        assertTrue(info.findViewById<TextView>(R.id.spec_info_px_tv).text.toString().endsWith("px"))
    }
}
