/*
 * Hands each ClothesData's group_name and isSelected to AdapterSpecGroup.bindGroup, so clothes
 * tabs share the spec tabs' look; the selection lives on the data, so the caller sets the flags
 * and notifies the adapter.
 */
package com.cymezo.institute.view.adapter

import android.content.Context
import com.cymezo.institute.R
import com.cymezo.institute.model.bean.apiV2.ClothesBean
import com.cymezo.institute.view.adapter.baseAdapter.BaseRecyclerAdapter
import com.cymezo.institute.view.adapter.baseAdapter.BaseViewHolder

/**
 * Clothes group tabs; the group flagged isSelected is bold, white and marked.
 */
class AdapterClothesGroup(private val mContext: Context, data: List<ClothesBean.ClothesData>) :
    BaseRecyclerAdapter<ClothesBean.ClothesData>(mContext, R.layout.item_rv_group, data) {

    override fun convert(holder: BaseViewHolder, position: Int, item: ClothesBean.ClothesData, listSize: Int) {
        AdapterSpecGroup.bindGroup(mContext, holder, item.group_name, item.isSelected)
    }
}
