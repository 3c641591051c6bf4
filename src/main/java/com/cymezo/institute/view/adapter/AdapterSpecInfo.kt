/*
 * Fills each row from a SpecInfo: the spec name, a pixel size label, the group picture loaded with
 * Glide, and a framed background plus a visible mark when isSelected is set. The selection is read
 * from the items, so the caller sets the flags and then notifies the adapter.
 */
package com.cymezo.institute.view.adapter

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.cymezo.institute.R
import com.cymezo.institute.model.bean.apiV2.SpecsGroupBean
import com.cymezo.institute.view.adapter.baseAdapter.BaseRecyclerAdapter
import com.cymezo.institute.view.adapter.baseAdapter.BaseViewHolder

/**
 * The specs of one group: the group's picture, the spec's name and pixel size; the spec flagged
 * isSelected is framed and marked.
 */
class AdapterSpecInfo(private val mContext: Context, data: ArrayList<SpecsGroupBean.SpecInfo>) :
    BaseRecyclerAdapter<SpecsGroupBean.SpecInfo>(mContext, R.layout.item_rv_crop_spec, data) {

    override fun convert(holder: BaseViewHolder, position: Int, item: SpecsGroupBean.SpecInfo, listSize: Int) {
        holder.setText(R.id.tv_spec_name, item.spec_name)
        // A missing width or height falls back to 0; for example, px_size [295, 413] shows as
        // 295x413px and an empty list as 0x0px.
        holder.setText(R.id.tv_spec_info, String.format("%sx%spx", item.px_size.getOrNull(0) ?: "0", item.px_size.getOrNull(1) ?: "0"))
        Glide.with(mContext).load(item.group_pic_url).into(holder.getView<ImageView>(R.id.iv_spec_icon))
        val flSpec = holder.getView<FrameLayout>(R.id.fl_spec)
        val mark = holder.getView<View>(R.id.is_select_spec)
        // Both branches set the background and the mark, since recycled rows keep their old state;
        // GONE also takes the mark out of the layout.
        if (item.isSelected) {
            flSpec.background = ContextCompat.getDrawable(mContext, R.drawable.item_rv_spec_background_selected)
            mark.visibility = View.VISIBLE
        } else {
            flSpec.background = ContextCompat.getDrawable(mContext, R.drawable.item_rv_spec_background_unselected)
            mark.visibility = View.GONE
        }
    }
}
