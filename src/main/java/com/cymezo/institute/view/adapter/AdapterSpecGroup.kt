/*
 * Spec tabs are bound through bindGroup, which AdapterClothesGroup also calls, so both kinds of
 * tab take their look from a name and a selected flag carried on the data.
 */
package com.cymezo.institute.view.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cymezo.institute.R
import com.cymezo.institute.model.bean.apiV2.SpecsGroupBean
import com.cymezo.institute.view.adapter.baseAdapter.BaseRecyclerAdapter
import com.cymezo.institute.view.adapter.baseAdapter.BaseViewHolder

/**
 * Spec group tabs; the group flagged isSelected is bold, white and marked.
 */
class AdapterSpecGroup(private val mContext: Context, data: ArrayList<SpecsGroupBean.SpecsGroup>) :
    BaseRecyclerAdapter<SpecsGroupBean.SpecsGroup>(mContext, R.layout.item_rv_group, data) {

    override fun convert(holder: BaseViewHolder, position: Int, item: SpecsGroupBean.SpecsGroup, listSize: Int) {
        bindGroup(mContext, holder, item.group_name, item.isSelected)
    }

    companion object {
        /** Shared by the group tab adapters (specs and clothes). */
        fun bindGroup(context: Context, holder: BaseViewHolder, name: String?, selected: Boolean) {
            val tvName = holder.getView<TextView>(R.id.tv_groupName)
            tvName.text = name
            // Changing the paint does not itself ask the view to redraw, hence the invalidate at
            // the end; weight, colour and marker are set in both states because rows are recycled.
            tvName.paint.isFakeBoldText = selected
            tvName.setTextColor(ContextCompat.getColor(context, if (selected) R.color.white else R.color.searchSpecGroupTextColor))
            // INVISIBLE keeps the marker's space in the layout, so a tab keeps its size whether or
            // not it is selected.
            holder.getView<View>(R.id.is_select_group).visibility = if (selected) View.VISIBLE else View.INVISIBLE
            tvName.invalidate()
        }
    }
}
