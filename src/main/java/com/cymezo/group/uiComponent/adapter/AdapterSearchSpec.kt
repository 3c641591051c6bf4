/*
 * Binds each found spec to a row showing the name, a size line built from the pixel and millimetre
 * pairs, and a tick taken from isCheck. A tap only reports the row's current position to the
 * listener. The adapter never changes isCheck itself, so the listener has to update the items and
 * refresh the list for the tick to move.
 */
package com.cymezo.group.uiComponent.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.cymezo.institute.R
import com.cymezo.institute.model.bean.apiV2.SpecInfoBean
import com.cymezo.institute.view.adapter.baseAdapter.BaseRecyclerAdapter
import com.cymezo.institute.view.adapter.baseAdapter.BaseViewHolder

/**
 * The specs a search found: name and sizes, ticked when chosen (isCheck); a tap reaches the
 * listener with the row.
 */
class AdapterSearchSpec(
    context: Context,
    data: MutableList<SpecInfoBean>
) : BaseRecyclerAdapter<SpecInfoBean>(context, R.layout.item_search_spec, data) {

    /**
     * Null until set; taps before that are dropped.
     */
    private var adapterSearchSpecCheckListener: AdapterSearchSpecCheckListener? = null

    interface AdapterSearchSpecCheckListener {
        fun selectedSpec(position: Int)
    }

    fun setAdapterSearchSpecCheckListener(adapterSearchSpecCheckListener: AdapterSearchSpecCheckListener) {
        this.adapterSearchSpecCheckListener = adapterSearchSpecCheckListener
    }

    override fun convert(holder: BaseViewHolder, position: Int, item: SpecInfoBean, listSize: Int) {
        val params = item.photo_params
        holder.setText(R.id.spec_name, params?.spec_name ?: "")
        val px = params?.px_size
        val mm = params?.mm_size
        // Only the first two values of each pair are used. For example, px [295, 413] and mm [25,
        // 35] give "295×413px  25×35mm". With no px pair the text starts with the two spaces, and
        // with neither pair it is empty.
        holder.setText(
            R.id.spec_size,
            (if (px != null && px.size >= 2) "${px[0]}×${px[1]}px" else "") +
                    (if (mm != null && mm.size >= 2) "  ${mm[0]}×${mm[1]}mm" else "")
        )
        holder.getView<ImageView>(R.id.spec_check).setImageResource(
            if (item.isCheck) R.drawable.spec_circle_selected else R.drawable.spec_circle_no_selected
        )
        // Reads adapterPosition at tap time because rows can move after binding; it is -1 while a
        // row is being removed, so those taps are skipped.
        holder.itemView.setOnClickListener {
            val pos = holder.adapterPosition
            if (pos >= 0) adapterSearchSpecCheckListener?.selectedSpec(pos)
        }
    }
}
