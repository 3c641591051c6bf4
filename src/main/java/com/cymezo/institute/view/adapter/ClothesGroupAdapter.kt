/*
 * Lists clothing groups by name and marks the current one with bold white text and a visible
 * indicator view. selectedPosition starts at the first group. Tapping another group updates it,
 * notifies listener, and rebinds all rows so only the new one is marked.
 */
package com.cymezo.institute.view.adapter

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.cymezo.institute.R
import com.cymezo.institute.model.bean.apiV2.ClothesData

class ClothesGroupAdapter : BaseAdapter<ClothesData>(
        layout = R.layout.item_rv_group
) {
    private var selectedPosition = 0

    override fun convert(item: View, data: ClothesData, position: Int) {
        val is_select_group = item.findViewById<View>(R.id.is_select_group)
        val tv_groupName = item.findViewById<TextView>(R.id.tv_groupName)
        tv_groupName.text = data.group_name

        // isFakeBoldText changes the TextView's own Paint, so it must be set back to false for
        // reused rows that are not selected.
        val tp = tv_groupName.paint
        if (selectedPosition == position) {
            tp.isFakeBoldText = true
            is_select_group.visibility = View.VISIBLE
            tv_groupName.setTextColor(ContextCompat.getColor(item.context, R.color.white))
        } else {
            tp.isFakeBoldText = false
            is_select_group.visibility = View.INVISIBLE
            tv_groupName.setTextColor(ContextCompat.getColor(item.context, R.color.searchSpecGroupTextColor))
        }

        item.setOnClickListener {
            // Re-tapping the current group is ignored, so listener fires only when the selection
            // changes.
            if (selectedPosition === position) return@setOnClickListener
            selectedPosition = position
            listener?.invoke(position, item, data)
            notifyDataSetChanged()
        }
    }

}
