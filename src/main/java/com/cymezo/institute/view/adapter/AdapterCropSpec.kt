/*
 * Fills each recycler row with one crop spec: its name, its pixel size, an icon loaded with Glide,
 * and a selected or unselected look. The base adapter calls convert for each row, and the item's
 * isSelected flag alone decides the styling, so callers change that flag and refresh the rows.
 */
package com.cymezo.institute.view.adapter

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.cymezo.institute.R
import com.cymezo.institute.model.bean.apiV2.CropSpecBean
import com.cymezo.institute.view.adapter.baseAdapter.BaseRecyclerAdapter
import com.cymezo.institute.view.adapter.baseAdapter.BaseViewHolder

/**
 * 包名:com.cymezo.institute.view.adapter
 * 文件名:AdapterCropSpec
 *
 *  裁切规格 recyclerView Model Adapter
 */
class AdapterCropSpec(private val mContext: Context, data:List<CropSpecBean.CropData>):BaseRecyclerAdapter<CropSpecBean.CropData>(mContext, R.layout.item_rv_crop_spec, data){

    override fun convert(holder: BaseViewHolder, position: Int, item: CropSpecBean.CropData, listSize: Int) {
        holder.setText(com.cymezo.IDPhotoVerify.R.id.tv_spec_name,item.name)
        // px_size must hold at least two entries, width then height; for example [295, 413] shows
        // as "295x413px".
        holder.setText(com.cymezo.IDPhotoVerify.R.id.tv_spec_info,String.format("%sx%spx", item.px_size[0], item.px_size[1]))
        val flSpec = holder.getView<FrameLayout>(R.id.fl_spec)
        val ivSpecIcon = holder.getView<ImageView>(R.id.iv_spec_icon)
        Glide.with(mContext).load(item.url).into(ivSpecIcon)
        val ivSpecSelect = holder.getView<View>(R.id.is_select_spec)
        // Both branches set the background and the check view, because a recycled holder still
        // carries the previous row's state.
        if(item.isSelected){
            flSpec.background = ContextCompat.getDrawable(mContext,R.drawable.item_rv_spec_background_selected)
            ivSpecSelect.visibility = View.VISIBLE
        }else{
            flSpec.background = ContextCompat.getDrawable(mContext,R.drawable.item_rv_spec_background_unselected)
            ivSpecSelect.visibility = View.GONE
        }
    }

}
