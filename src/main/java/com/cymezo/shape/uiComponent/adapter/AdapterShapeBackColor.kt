/*
 * Each row loads its background as a bitmap through Glide into a CustomTarget kept in the image
 * view's tag, then wraps it in a RoundedDrawable with all corners rounded. The row frame is set
 * from isSelected on every bind.
 */
package com.cymezo.shape.uiComponent.adapter

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.cymezo.institute.R
import com.cymezo.institute.util.DensityHelper
import com.cymezo.institute.view.adapter.baseAdapter.BaseRecyclerAdapter
import com.cymezo.institute.view.adapter.baseAdapter.BaseViewHolder
import com.cymezo.shape.network.bean.ShapeBackgroundBean
import com.cymezo.shape.uiComponent.customView.RoundedDrawable

/** Portrait backgrounds to choose from: each background's image, the chosen one framed. */
class AdapterShapeBackColor(context: Context, data: List<ShapeBackgroundBean>) :
    BaseRecyclerAdapter<ShapeBackgroundBean>(context, R.layout.adapter_item_shape_back_color, data) {
    private val mContext: Context = context

    override fun convert(holder: BaseViewHolder, position: Int, item: ShapeBackgroundBean, listSize: Int) {
        val image = holder.itemView.findViewById<ImageView>(R.id.shape_back_color_image)
        (image.getTag(R.id.shape_back_color_image) as? CustomTarget<*>)?.let { Glide.with(mContext).clear(it) }
        image.setTag(R.id.shape_back_color_image, Glide.with(mContext).asBitmap().load(item.url).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                // 15 sets all four corner bits, with a 4 dp radius converted to pixels.
                image.setImageDrawable(RoundedDrawable(resource, DensityHelper.dp2px(mContext, 4), 15))
            }

            // Glide forbids using a cleared bitmap, so the rounded drawable holding it is replaced
            // here.
            override fun onLoadCleared(placeholder: android.graphics.drawable.Drawable?) { image.setImageDrawable(placeholder) }
        }))
        // Set on every bind so that a recycled row never keeps the frame of its previous item.
        holder.itemView.setBackgroundResource(if (item.isSelected) R.drawable.shape_background_spec_selected else R.drawable.shape_background_spec_unselected)
    }
}
