/*
 * Drives the spec search from hot word to camera. A search screen is built with the search_switch
 * extra and its hot words are read. Clicking the third word runs a search, and the first result
 * row is laid out and checked, along with the history tag. A second screen built from the same
 * intent searches its history tag. Last, the first row is clicked and must start the camera with
 * the spec. Screens.settle follows each step that waits on the server, because the main looper
 * runs only while it is idled.
 */
package com.cymezo.institute

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.institute.model.bean.apiV2.SpecInfoBean
import com.cymezo.institute.view.activity.NewCameraActivity
import com.cymezo.institute.view.activity.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** the served hot words show; choosing one searches the server, its spec shows, and choosing it opens the camera; the search history's tag searches again. */
@RunWith(RobolectricTestRunner::class)
class SearchJobTest {

    @Test
    fun hotWordFindsTheServedSpecAndLeadsToTheCamera() {
        Backend.server
        // The same intent, with search_switch 1, is reused for the second screen built further
        // down.
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), SearchActivity::class.java).putExtra("search_switch", 1)
        val search = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        Screens.settle(1500)
        val hot = search.findViewById<ViewGroup>(R.id.hot_tag_layout)
        // Each child of the hot-word layout holds a tag_text view, and the list keeps layout
        // order, so index 2 below is the third word.
        val words = (0 until hot.childCount).map { hot.getChildAt(it).findViewById<TextView>(R.id.tag_text) }
        assertEquals(listOf("一寸", "二寸", "护照", "身份证", "驾驶证", "教师资格证"), words.map { it.text.toString() })

        words[2].performClick()
        Screens.settle(1500)
        val results = search.findViewById<RecyclerView>(R.id.rv_search_result)
        assertEquals(View.VISIBLE, results.visibility)
        // A RecyclerView gets its rows only during layout, so it is measured and laid out at
        // 720×1280 by hand; without this, getChildAt(0) would have no row.
        results.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        results.layout(0, 0, 720, 1280)
        val row = results.getChildAt(0)
        // Screens.texts collects only shown, non-blank TextViews, so the spec name and its pixel
        // size must both be visible labels of the row.
        assertTrue(Screens.texts(row).containsAll(listOf("护照", "390×567px")))
        // Each recorded request string starts with its method, so this finds a GET whose path
        // contains /specs/.
        assertTrue(Backend.server.requests.any { it.startsWith("GET ") && it.contains("/specs/") })

        val history = search.findViewById<ViewGroup>(R.id.cache_tag_layout)
        // The clicked word must become the first tag of the search history.
        assertEquals("护照", history.getChildAt(0).findViewById<TextView>(R.id.tag_text).text.toString())
        // a search screen opened anew searches its history tag when tapped
        val again = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        // The fresh screen is not settled before the tap, so its history tag must already exist
        // when setup() returns.
        again.findViewById<ViewGroup>(R.id.cache_tag_layout).getChildAt(0).findViewById<TextView>(R.id.tag_text).performClick()
        Screens.settle(1500)
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.rv_search_result).visibility)

        row.performClick()
        val next = shadowOf(search).nextStartedActivity
        assertEquals(NewCameraActivity::class.java.name, next.component!!.className)
        // The spec travels as a Serializable SpecInfoBean under specInfo; a null photo_params
        // fails here through the !!.
        assertEquals("护照", (next.getSerializableExtra("specInfo") as SpecInfoBean).photo_params!!.spec_name)
    }
}
