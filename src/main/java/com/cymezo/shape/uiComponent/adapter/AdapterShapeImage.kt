/*
 * Shows a row of images given as URL strings, each drawn as the result of BitmapUtil.mergeBitmap
 * with one bitmap shared by every row. Glide loads each URL as a bitmap without its memory cache.
 * convert also sets margins so that the first and last items get wider outer edges than the rest.
 */
package com.cymezo.shape.uiComponent.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.cymezo.institute.R
import com.cymezo.institute.util.BitmapUtil
import com.cymezo.institute.util.DensityHelper
import com.cymezo.institute.view.adapter.baseAdapter.BaseRecyclerAdapter
import com.cymezo.institute.view.adapter.baseAdapter.BaseViewHolder
import kotlinx.android.synthetic.main.adapter_item_shape_image.view.*

class AdapterShapeImage(
    context: Context,
    data: List<String>,
    showBitmap: Bitmap
) :
    BaseRecyclerAdapter<String>(context, R.layout.adapter_item_shape_image, data) {
    private var mContext: Context = context
    private var bitmap: Bitmap = showBitmap
    override fun convert(holder: BaseViewHolder, position: Int, item: String, listSize: Int) {
        // The URL is stored as the view's tag before the async load so the callback can tell
        // whether this holder has been rebound meanwhile.
        holder.itemView.iv_model.tag = item
        Glide.with(mContext).asBitmap().load(item).skipMemoryCache(true).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                // A recycled holder now showing another URL drops this late result rather than
                // overwriting the newer image.
                if (holder.itemView.iv_model.tag != item) return
                val resultBitmap = BitmapUtil.mergeBitmap(bitmap, resource)
                holder.itemView.iv_model.setImageBitmap(resultBitmap)
            }
        })
        val view = holder.itemView.iv_model
        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        // Only position 0 gets a 24dp start margin; every other item gets 4dp.
        val isStartItem = position == 0
        if (isStartItem) {
            layoutParams.marginStart = DensityHelper.dp2px(mContext, 24)
        } else if (isStartItem == false) {
            layoutParams.marginStart = DensityHelper.dp2px(mContext, 4)
        }
        // With 5 items, position 4 gets a 24dp end margin; with one item, position 0 is both first
        // and last, so both margins are 24dp.
        val isEndItem = position == listSize - 1

        if (isEndItem) {
            layoutParams.marginEnd = DensityHelper.dp2px(mContext, 24)
        } else if (isEndItem == false) {
            layoutParams.marginEnd = DensityHelper.dp2px(mContext, 4)
        }
        // Writing the params back makes the view apply the changed margins.
        holder.itemView.iv_model.layoutParams = layoutParams
    }
}
