/*
 * Binds each ShapeSpecBean to one card in a RecyclerView list, showing the spec name, a width ×
 * height pixel label, edge-aware margins and a selected or unselected colour scheme.
 * BaseRecyclerAdapter calls convert for each position and passes the list size, so the first and
 * last cards can be spaced differently. The card's style comes from item.isSelected, so a card is
 * restyled only when it is bound again.
 */
package com.cymezo.shape.uiComponent.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.cymezo.institute.R
import com.cymezo.institute.util.DensityHelper
import com.cymezo.institute.view.adapter.baseAdapter.BaseRecyclerAdapter
import com.cymezo.institute.view.adapter.baseAdapter.BaseViewHolder
import com.cymezo.shape.network.bean.ShapeSpecBean

class AdapterShapeSpec(context: Context, data: List<ShapeSpecBean>) : BaseRecyclerAdapter<ShapeSpecBean>(context, R.layout.adapter_item_shape_spec, data) {

    private var mContext: Context = context

    override fun convert(holder: BaseViewHolder, position: Int, item: ShapeSpecBean, listSize: Int) {

        holder.setText(com.cymezo.IDPhotoVerify.R.id.shape_spec_name, item.name)

        // 获取规格尺寸信息
        val sizeInfo = String.format("%d × %dpx", item.pxSize[0], item.pxSize[1])
        holder.setText(com.cymezo.IDPhotoVerify.R.id.shape_spec_info, sizeInfo)

        // 设置每项之间的间隔
        val layout: ConstraintLayout = holder.itemView.findViewById(R.id.cl_parent)
        val layoutParams = layout.layoutParams as ViewGroup.MarginLayoutParams

        // Outer cards get 16dp on their open side and 5dp between neighbours; with a single item
        // both flags are true, so it gets 16dp on each side.
        val startMargin = position == 0
        val endMargin = position == listSize - 1

        // Both margins are written on every bind because recycled views keep the margins of the
        // position they last showed.
        if (startMargin) {
            layoutParams.marginStart = DensityHelper.dpToPx(mContext, 16)
        } else if (!startMargin) {
            layoutParams.marginStart = DensityHelper.dpToPx(mContext, 5)
        }
        if (endMargin) {
            layoutParams.marginEnd = DensityHelper.dpToPx(mContext, 16)

        } else if (!endMargin) {
            layoutParams.marginEnd = DensityHelper.dpToPx(mContext, 5)
        }
        // Assigning the params again makes the view re-layout with the new margins.
        holder.itemView.findViewById<ConstraintLayout>(R.id.cl_parent).layoutParams = layoutParams

        // 不同的选中状态的规格尺寸背景颜色
        val selected = item.isSelected

        // Both branches set every colour and background, so a recycled card never keeps the
        // previous item's selection style.
        if (selected) {
            holder.itemView.findViewById<TextView>(R.id.shape_spec_name).setTextColor(ContextCompat.getColor(mContext, R.color.shapeBlue2Color))
            holder.itemView.findViewById<TextView>(R.id.shape_spec_info).setTextColor(ContextCompat.getColor(mContext, R.color.shapeBlue2Color))
            holder.itemView.findViewById<ConstraintLayout>(R.id.cl_parent).setBackgroundResource(R.drawable.shape_background_spec_selected)
        } else if (!selected) {
            holder.itemView.findViewById<TextView>(R.id.shape_spec_name).setTextColor(ContextCompat.getColor(mContext, R.color.white))
            holder.itemView.findViewById<TextView>(R.id.shape_spec_info).setTextColor(ContextCompat.getColor(mContext, R.color.shape40white))
            holder.itemView.findViewById<ConstraintLayout>(R.id.cl_parent).setBackgroundResource(R.drawable.shape_background_spec_unselected)
        }

    }


}
