/*
 * Shows a horizontal list of GroundValue items, loading each item's modelUrl through Glide as a
 * bitmap and displaying it wrapped in a RoundedDrawable. Margins are 24dp on the outer edges of
 * the first and last item and 4dp elsewhere. An item's isSelected flag switches its image padding
 * between 2dp and 0, so the selection only shows once the flag is changed in the data and the row
 * is rebound.
 */
package com.cymezo.shape.uiComponent.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.cymezo.institute.R
import com.cymezo.institute.util.DensityHelper
import com.cymezo.institute.view.adapter.baseAdapter.BaseRecyclerAdapter
import com.cymezo.institute.view.adapter.baseAdapter.BaseViewHolder
import com.cymezo.shape.network.bean.ShapeModelBean
import com.cymezo.shape.uiComponent.customView.RoundedDrawable
import kotlinx.android.synthetic.main.adapter_item_shape_model.view.*

class AdapterShapeModel(context: Context, data: List<ShapeModelBean.GroundValue>) :
    BaseRecyclerAdapter<ShapeModelBean.GroundValue>(context, R.layout.adapter_item_shape_model, data) {
    private var mContext: Context = context

    // Both paddings are converted from dp once per adapter instead of on every bind.
    private val zeroDp = DensityHelper.dp2px(context, 0)
    private val twoDp = DensityHelper.dp2px(mContext, 2)

    override fun convert(holder: BaseViewHolder, position: Int, item: ShapeModelBean.GroundValue, listSize: Int) {
        // Tagging with modelUrl lets the callback skip results for a holder that has since been
        // rebound to another item.
        holder.itemView.iv_model.tag = item.modelUrl
        Glide.with(mContext).asBitmap().load(item.modelUrl).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                if (holder.itemView.iv_model.tag != item.modelUrl) return
                holder.itemView.iv_model.setImageDrawable(
                    RoundedDrawable(
                        resource,
                        DensityHelper.dp2px(mContext, 8),
                        15
                    )
                )
            }
        })
        val view = holder.itemView.iv_model
        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        // A single-item list gets 24dp on both sides, because position 0 is also listSize - 1.
        val isStartItem = position == 0
        if (isStartItem) {
            layoutParams.marginStart = DensityHelper.dp2px(mContext, 24)
        } else if (isStartItem == false) {
            layoutParams.marginStart = DensityHelper.dp2px(mContext, 4)
        }
        val isEndItem = position == listSize - 1

        if (isEndItem) {
            layoutParams.marginEnd = DensityHelper.dp2px(mContext, 24)
        } else if (isEndItem == false) {
            layoutParams.marginEnd = DensityHelper.dp2px(mContext, 4)
        }
        holder.itemView.iv_model.layoutParams = layoutParams

        // Selected items get 2dp padding on every side, which shrinks the image inside its view;
        // unselected ones are reset to 0 because a recycled view keeps the padding of the item it
        // showed before.
        if (item.isSelected) {
            holder.itemView.iv_model.setPadding(twoDp,twoDp,twoDp,twoDp)
        } else if (item.isSelected == false) {
            holder.itemView.iv_model.setPadding(zeroDp,zeroDp,zeroDp,zeroDp)
        }

    }
}
