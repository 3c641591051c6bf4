/*
 * Fills each row from a ClothesBean.ValueData: Glide loads the picture, the key goes into the
 * label, and isSelected picks the frame's padding, background and text colour. The adapter keeps
 * no selection of its own, so the caller flips isSelected on the items and then notifies the
 * adapter to redraw.
 */
package com.cymezo.institute.view.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.cymezo.institute.R
import com.cymezo.institute.model.bean.apiV2.ClothesBean
import com.cymezo.institute.view.adapter.baseAdapter.BaseRecyclerAdapter
import com.cymezo.institute.view.adapter.baseAdapter.BaseViewHolder

/**
 * The clothes of one group: picture and key; the item flagged isSelected is framed in the accent
 * colour.
 */
class AdapterClothesList(private val mContext: Context, data: List<ClothesBean.ValueData>) :
    BaseRecyclerAdapter<ClothesBean.ValueData>(mContext, R.layout.item_rv_clothes, data) {

    override fun convert(holder: BaseViewHolder, position: Int, item: ClothesBean.ValueData, listSize: Int) {
        Glide.with(mContext).load(item.url).into(holder.getView<ImageView>(R.id.iv_clothes))
        val frame = holder.getView<LinearLayout>(R.id.ll_no_clothes)
        val text = holder.getView<TextView>(R.id.tv_clothes)
        text.text = item.clothes_key
        // Both branches set padding, background and colour, because a recycled row keeps whatever
        // the previous item left; the 1-pixel padding on a selected frame leaves its background
        // showing around the content.
        if (item.isSelected) {
            frame.setPadding(1, 1, 1, 1)
            frame.background = ContextCompat.getDrawable(mContext, R.drawable.item_clothes_background_selected)
            text.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent))
        } else {
            frame.setPadding(0, 0, 0, 0)
            frame.background = ContextCompat.getDrawable(mContext, R.drawable.item_clothes_background_unselected)
            text.setTextColor(ContextCompat.getColor(mContext, R.color.textWhite))
        }
    }
}
