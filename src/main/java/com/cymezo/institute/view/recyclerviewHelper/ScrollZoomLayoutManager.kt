package com.cymezo.institute.view.recyclerviewHelper

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * A horizontal carousel: items spaced space px apart, the first and last can reach the middle, a
 * fling comes to rest with one item centred, and (with zoom) items shrink as they move away from
 * the middle. getCurrentPosition() is the centred item's position.
 */
class ScrollZoomLayoutManager(
    context: Context?,
    private val space: Int,
    private val zoom: Boolean
) : LinearLayoutManager(context, HORIZONTAL, false) {

    private val snapHelper = LinearSnapHelper()

    private val spacing = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            val count = state.itemCount
            val width = view.layoutParams.width.takeIf { it > 0 } ?: view.measuredWidth
            val edge = ((parent.width - width) / 2).coerceAtLeast(space / 2)
            outRect.left = if (position == 0) edge else space / 2
            outRect.right = if (position == count - 1) edge else space / 2
        }
    }

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        view.addItemDecoration(spacing)
        if (view.onFlingListener == null) snapHelper.attachToRecyclerView(view)
    }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        view.removeItemDecoration(spacing)
        super.onDetachedFromWindow(view, recycler)
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        super.onLayoutChildren(recycler, state)
        scaleChildren()
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        val scrolled = super.scrollHorizontallyBy(dx, recycler, state)
        scaleChildren()
        return scrolled
    }

    private fun scaleChildren() {
        if (!zoom || width == 0) return
        val center = width / 2f
        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: continue
            val childCenter = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f
            val fraction = (Math.abs(childCenter - center) / width).coerceAtMost(1f)
            val scale = 1f - MAX_SHRINK * fraction
            child.scaleX = scale
            child.scaleY = scale
        }
    }

    /** The adapter position of the item nearest to the middle (0 when empty). */
    fun getCurrentPosition(): Int {
        val center = width / 2f
        var best = Float.MAX_VALUE
        var position = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: continue
            val distance = Math.abs((getDecoratedLeft(child) + getDecoratedRight(child)) / 2f - center)
            if (distance < best) {
                best = distance
                position = getPosition(child)
            }
        }
        return position
    }

    companion object {
        private const val MAX_SHRINK = 0.25f
    }
}
