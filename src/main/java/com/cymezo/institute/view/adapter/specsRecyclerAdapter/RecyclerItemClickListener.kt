package com.cymezo.institute.view.adapter.specsRecyclerAdapter

import android.view.View

/**
 * Gets the clicked item view and its position.
 */
interface RecyclerItemClickListener {
    fun onRecyclerItemClick(view: View, position: Int)
}
