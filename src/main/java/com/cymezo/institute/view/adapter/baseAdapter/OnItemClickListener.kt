package com.cymezo.institute.view.adapter.baseAdapter

import android.view.View

/**
 * A row of a BaseRecyclerAdapter was tapped.
 */
interface OnItemClickListener<T> {
    fun onItemClick(view: View, position: Int, item: T)
}
