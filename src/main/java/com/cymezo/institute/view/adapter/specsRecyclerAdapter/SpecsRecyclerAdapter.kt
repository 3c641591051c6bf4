/*
 * Binds each SpecInfoBean's photo_params into name, pixel, millimetre and file size labels; a
 * missing size shows as 0 and missing limits are left out. Taps go to the optional
 * RecyclerItemClickListener. lastPosition records the furthest row animated so far, and
 * onViewAttachedToWindow compares against it.
 */
package com.cymezo.institute.view.adapter.specsRecyclerAdapter

import android.animation.ObjectAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.institute.R
import com.cymezo.institute.model.bean.apiV2.SpecInfoBean

/**
 * Spec search results: name, pixel size, print size and file size limits of each spec; rows slide
 * in from the right the first time they appear.
 */
class SpecsRecyclerAdapter(context: Context, private val specs: MutableList<SpecInfoBean>) :
    RecyclerView.Adapter<SpecsRecyclerAdapter.Holder>() {

    private val inflater = LayoutInflater.from(context)
    private var listener: RecyclerItemClickListener? = null
    /**
     * Starts at -1 so the row at position 0 is animated as well.
     */
    private var lastPosition = -1

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.item_search_spec_name)
        val rangePx: TextView = itemView.findViewById(R.id.item_search_spec_px)
        val rangeMm: TextView = itemView.findViewById(R.id.item_search_spec_mm)
        val rangeKb: TextView = itemView.findViewById(R.id.item_search_spec_kb)
    }

    fun setOnItemClickListener(listener: RecyclerItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(inflater.inflate(R.layout.item_search_specs, parent, false))

    override fun getItemCount(): Int = specs.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val params = specs[position].photo_params
        holder.name.text = params?.spec_name ?: ""
        holder.rangePx.text = String.format("%s×%spx", params?.px_size?.getOrNull(0) ?: "0", params?.px_size?.getOrNull(1) ?: "0")
        holder.rangeMm.text = String.format("%s×%smm", params?.mm_size?.getOrNull(0) ?: "0", params?.mm_size?.getOrNull(1) ?: "0")
        holder.rangeKb.text = fileSize(params?.file_size)
        // The position is read at tap time; taps on a row with NO_POSITION, such as one being
        // removed, are ignored.
        holder.itemView.setOnClickListener { v ->
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) listener?.onRecyclerItemClick(v, pos)
        }
    }

    override fun onViewAttachedToWindow(holder: Holder) {
        super.onViewAttachedToWindow(holder)
        // Rows attached while scrolling back have smaller positions and are not animated again;
        // lastPosition only grows, even when the data changes.
        if (holder.adapterPosition > lastPosition) {
            // The row starts one root-view width to the right and eases back to 0 over 500 ms.
            val animator = ObjectAnimator.ofFloat(holder.itemView, "translationX", holder.itemView.rootView.width.toFloat(), 0f)
            animator.interpolator = DecelerateInterpolator()
            animator.setDuration(500).start()
            lastPosition = holder.adapterPosition
        }
    }

    /** File size limits come in bytes and are shown in KB. */
    private fun fileSize(fileSize: List<String?>?): String {
        // A missing, non-numeric or non-positive limit becomes null; integer division truncates,
        // so 51200 bytes gives 50 and 1000 bytes gives 0.
        val min = fileSize?.getOrNull(0)?.toIntOrNull()?.takeIf { it > 0 }?.div(1024)
        val max = fileSize?.getOrNull(1)?.toIntOrNull()?.takeIf { it > 0 }?.div(1024)
        // Example: ["0", "102400"] has no minimum, so only the upper limit of 100KB is shown; when
        // both limits are present they show as a range.
        return when {
            min == null && max == null -> ""
            max == null -> "不小于${min}KB"
            min == null -> "不大于${max}KB"
            else -> "$min～${max}KB"
        }
    }
}
