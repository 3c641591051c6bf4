/*
 * Shows colour swatches with one marked by a check icon; tapping a swatch moves the mark and
 * reports its position. convert binds each row: it compares the row position with selectPosition
 * to show or hide the check, paints the RoundedRectangle from the bean, then installs a click
 * handler that updates selectPosition, redraws the list and notifies the optional listener.
 */
package com.cymezo.group.uiComponent.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.cymezo.institute.R
import com.cymezo.institute.model.bean.apiV2.SpecColorBean
import com.cymezo.institute.view.adapter.baseAdapter.BaseRecyclerAdapter
import com.cymezo.institute.view.adapter.baseAdapter.BaseViewHolder
import com.cymezo.institute.view.customView.RoundedRectangle

class AdapterBackColorList(context: Context, data: List<SpecColorBean>) : BaseRecyclerAdapter<SpecColorBean>(context, R.layout.item_rv_background_color_check, data) {
    /**
     * Index of the marked swatch; starting at 0 means the first item shows checked before any tap.
     */
    private var selectPosition = 0

    private var backColorSelectClickListener: BackColorSelectClickListener? = null

    interface BackColorSelectClickListener {
        /**
         * Receives the adapter position of the tapped swatch, not a colour value.
         */
        fun selectedColor(option: Int)
    }

    fun setBackColorSelectClickListener(backColorSelectClickListener: BackColorSelectClickListener) {
        this.backColorSelectClickListener = backColorSelectClickListener
    }

    override fun convert(holder: BaseViewHolder, position: Int, item: SpecColorBean, listSize: Int) {
        val select = position == selectPosition

        if (select) {

            holder.itemView.findViewById<ImageView>(R.id.is_check).visibility=View.VISIBLE

            // A white (0xFFFFFF) background gets the black check mark, every other colour the white one
            if (item.start_color != null && item.start_color == 16777215) {
                holder.itemView.findViewById<ImageView>(R.id.is_check).setImageResource(R.mipmap.group_specification_check_black)
            } else {
                holder.itemView.findViewById<ImageView>(R.id.is_check).setImageResource(R.mipmap.group_specification_check_white)
            }


        } else  {
            holder.itemView.findViewById<ImageView>(R.id.is_check).visibility=View.GONE

        }

        holder.itemView.findViewById<RoundedRectangle>(R.id.iv_color_button).setColor(item)

        holder.itemView.findViewById<RoundedRectangle>(R.id.iv_color_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                selectPosition = position
                // Every row is rebound, so the previous check is hidden and the new one shown.
                notifyDataSetChanged()
                // With no listener set, the selection still changes visually.
                if (backColorSelectClickListener != null) {
                    backColorSelectClickListener!!.selectedColor(position)
                }
            }
        })

    }
}
