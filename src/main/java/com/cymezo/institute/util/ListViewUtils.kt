/*
 * Measures every adapter row at the list's current width and sets the ListView's layout height to
 * their sum plus the dividers between them, so the list needs no scrolling of its own.
 */
package com.cymezo.institute.util

import android.view.View
import android.widget.ListView

/**
 * Sizes a ListView to show all its rows (for a list inside a scrolling page).
 */
object ListViewUtils {

    @JvmStatic
    fun setListViewHeightBasedOnChildren(listView: ListView) {
        val adapter = listView.adapter ?: return
        val widthSpec = View.MeasureSpec.makeMeasureSpec(listView.width, View.MeasureSpec.AT_MOST)
        var totalHeight = 0
        for (i in 0 until adapter.count) {
            val item = adapter.getView(i, null, listView)
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            totalHeight += item.measuredHeight
        }
        val params = listView.layoutParams
        // Three rows of 100 px with dividerHeight 2 give 300 + 2 * 2 = 304; an empty adapter gives
        // 0.
        params.height = totalHeight + listView.dividerHeight * (adapter.count - 1).coerceAtLeast(0)
        listView.layoutParams = params
        listView.requestLayout()
    }
}
