/*
 * Checks two fallback rules of the search screen. While the hot-words request answers 500, the
 * hot-word layout must hold as many tags as the bundled cache_word array. A typed word the server
 * does not know must show the error layout, hide the result list and still become the first
 * history tag.
 */
package com.cymezo.institute

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.cymezo.institute.view.activity.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.Reply

/** Rules the spec search rests on: hot words fall back to the bundled list when the server fails; a word the server does not know shows the empty view and stays in the history. */
@RunWith(RobolectricTestRunner::class)
class SearchRulesTest {

    @Test
    fun failedHotWordsUseTheBundledListAndUnknownWordsShowTheEmptyView() {
        Backend.server
        val intent = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java).putExtra("search_switch", 1)
        // The 500 answer holds only inside use, so the screen is built and settled while it is in
        // force; the later search gets the default answer again.
        val search = Backend.server.override("GET", ".*/hot_words", { Reply.status(500, "down") }).use {
            Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get().also { Screens.settle(1500) }
        }
        val hot = search.findViewById<ViewGroup>(R.id.hot_tag_layout)
        // Only the count is compared, so the bundled words' order and text go unchecked.
        assertEquals(RuntimeEnvironment.getApplication().resources.getStringArray(R.array.cache_word).size, hot.childCount)

        search.findViewById<EditText>(R.id.et_search).setText("不存在的规格")
        // The typed text is submitted through the tv_search view rather than a tag.
        search.findViewById<View>(R.id.tv_search).performClick()
        Screens.settle(1500)
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.layout_error).visibility)
        assertEquals(View.GONE, search.findViewById<View>(R.id.rv_search_result).visibility)
        val history = search.findViewById<ViewGroup>(R.id.cache_tag_layout)
        // A search with no results is still kept in the history.
        assertEquals("不存在的规格", history.getChildAt(0).findViewById<TextView>(R.id.tag_text).text.toString())
    }
}
