/*
 * Shows a list of Spec entries, each row giving a name, pixel size, millimetre size and file size
 * range. RecyclerBaseAdapter gets the layout from getLayoutResId, builds holders through
 * getViewHolder and calls bindCustomHolder for each item. Position 0 reports a different view type
 * from the other rows, but every row uses the same layout and Holder. When a row is attached it
 * slides in only if its position is past every row already animated. Because lastPosition
 * persists, scrolling back does not replay the animation.
 */
package com.cymezo.IDPhotoVerify.adapter

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import com.cymezo.IDPhotoVerify.R
import com.cymezo.IDPhotoVerify.adapter.base.RecyclerBaseAdapter
import com.cymezo.IDPhotoVerify.model.bean.Spec

class SpecsRecyclerAdapter(context: Context, specs: MutableList<Spec>) : RecyclerBaseAdapter<Spec, SpecsRecyclerAdapter.Holder>(context, specs) {

    /**
     * This is the highest adapter position animated so far; it starts at -1 so that row 0 animates
     * on its first attach.
     */
    private var lastPosition = -1
    private val headerViewType = 1
    private val normalViewType = 2

    override fun getLayoutResId(): Int
        = R.layout.item_search_specs

    override fun getViewHolder(itemView: View, viewType: Int): Holder {
        return Holder(itemView)
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            headerViewType
        } else {
            normalViewType
        }
    }

    override fun onViewAttachedToWindow(holder: Holder) {
        super.onViewAttachedToWindow(holder)
        addAnimation(holder)
    }

    // Slides items in from the right the first time they appear
    private fun addAnimation(holder: RecyclerView.ViewHolder?) {
        if (holder!!.adapterPosition > lastPosition) {
            // The animation starts at the root view's width and ends at 0, so the row begins just
            // off the right edge; with a 1080 px wide root it starts at translationX 1080.
            val animator = ObjectAnimator.ofFloat(holder.itemView, "translationX", holder.itemView.rootView.width.toFloat(), 0f)
            startAnim(animator)
            // The value only ever grows, so after rows 0 to 7 have animated, reattaching row 3
            // does nothing.
            lastPosition = holder.adapterPosition
        }
    }

    private fun startAnim(animator: Animator) {
        animator.setDuration(500).start()
        animator.interpolator = DecelerateInterpolator()
    }


    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var name: TextView
        var range_px: TextView
        var range_mm: TextView
        var range_kb: TextView

        init {
            name = itemView.findViewById<View>(R.id.item_search_spec_name) as TextView
            range_px = itemView.findViewById<View>(R.id.item_search_spec_px) as TextView
            range_mm = itemView.findViewById<View>(R.id.item_search_spec_mm) as TextView
            range_kb = itemView.findViewById<View>(R.id.item_search_spec_kb) as TextView
        }
    }

    override fun bindCustomHolder(viewHolder: Holder, v: Spec, position: Int) {
        viewHolder.name.text = v.name ?: ""
        val pxInfo = arrayOf(v.width_px, v.height_px)
        // The array is spread into the format arguments; a width of 295 and a height of 413 give
        // "295×413px".
        viewHolder.range_px.text = String.format("%s×%spx", *pxInfo)

        val mmInfo = arrayOf(v.width_mm, v.height_mm)
        viewHolder.range_mm.text = String.format("%s×%smm", *mmInfo)
        viewHolder.range_kb.text = assembleFileSize(v)

    }

    // File size limits are given in bytes and shown in KB
    private fun assembleFileSize(spec: Spec): String {
        var biggerInfo: Int? = null
        var smallerInfo: Int? = null
        val bigger = spec.file_size_max
        if (bigger != null && bigger != "") {
            // Integer division truncates, so 30720 bytes becomes 30 and 1500 becomes 1; a value
            // that is not numeric makes toInt throw NumberFormatException.
            biggerInfo = bigger.toInt() / 1024
        }
        val smaller = spec.file_size_min
        if (smaller != null && smaller != "") {
            smallerInfo = smaller.toInt() / 1024
        }
        // With neither limit the result is empty, and with one limit the text states a lower or an
        // upper bound. With both it gives a range, so a minimum of 10240 and a maximum of 40960
        // yield "10～40KB".
        return when {
            biggerInfo == null && smallerInfo == null -> ""
            biggerInfo == null -> "不小于${smallerInfo}KB"
            smallerInfo == null -> "不大于${biggerInfo}KB"
            else -> "$smallerInfo～${biggerInfo}KB"
        }
    }

}
