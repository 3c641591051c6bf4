/*
 * Keeps the selection as a position inside the adapter, not on the items. setOnItemClickListener
 * wraps any listener, so a tap stores the position and redraws all rows before the tap is passed
 * on. convert marks only the row at selectedPosition. The first colour starts selected.
 */
package com.cymezo.institute.view.adapter

import android.content.Context
import android.view.View
import com.cymezo.institute.R
import com.cymezo.institute.model.bean.apiV2.SpecColorBean
import com.cymezo.institute.view.adapter.baseAdapter.BaseRecyclerAdapter
import com.cymezo.institute.view.adapter.baseAdapter.BaseViewHolder
import com.cymezo.institute.view.adapter.baseAdapter.OnItemClickListener
import com.cymezo.institute.view.customView.RoundedRectangle

/**
 * The preview's background colours as rounded swatches; the tapped one is ringed, then the
 * listener hears of it.
 */
class AdapterPreviewRoundedRectangle(mContext: Context, data: MutableList<SpecColorBean>) :
    BaseRecyclerAdapter<SpecColorBean>(mContext, R.layout.item_preview_rounded_rectangle, data) {

    private var selectedPosition = 0

    init {
        // Installs the wrapper with no listener, so taps move the ring even if nobody ever sets
        // one.
        setOnItemClickListener(null)
    }

    /** The tapped swatch is ringed before listener hears of it. */
    override fun setOnItemClickListener(listener: OnItemClickListener<SpecColorBean>?) {
        super.setOnItemClickListener(object : OnItemClickListener<SpecColorBean> {
            override fun onItemClick(view: View, position: Int, item: SpecColorBean) {
                selectedPosition = position
                // Every row is redrawn because both the old and the new swatch must change.
                notifyDataSetChanged()
                listener?.onItemClick(view, position, item)
            }
        })
    }

    override fun convert(holder: BaseViewHolder, position: Int, item: SpecColorBean, listSize: Int) {
        val swatch = holder.getView<RoundedRectangle>(R.id.iv_color_button)
        swatch.setColor(item)
        swatch.isSelected = position == selectedPosition
    }
}
