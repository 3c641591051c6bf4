package com.cymezo.institute.view.recyclerviewHelper

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * When a scroll of a centred carousel comes to rest, reports the item view nearest to the middle of
 * the list and its adapter position.
 */
open class CenterScrollListener(private val listener: ScrollStateListener) : RecyclerView.OnScrollListener() {

    interface ScrollStateListener {
        fun scrollStateListener(view: View, position: Int)
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (newState != RecyclerView.SCROLL_STATE_IDLE) return
        val center = recyclerView.width / 2f
        var nearest: View? = null
        var best = Float.MAX_VALUE
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i)
            val distance = Math.abs((child.left + child.right) / 2f - center)
            if (distance < best) {
                best = distance
                nearest = child
            }
        }
        nearest?.let {
            val position = recyclerView.getChildAdapterPosition(it)
            if (position != RecyclerView.NO_POSITION) listener.scrollStateListener(it, position)
        }
    }
}
