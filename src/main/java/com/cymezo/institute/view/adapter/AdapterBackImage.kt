/*
 * Binds each ShapeBackgroundBean by having Glide load its url, cropped to a circle, into the row's
 * ImageView; BaseRecyclerAdapter supplies the layout, the row count and the tap handling.
 */
package com.cymezo.institute.view.adapter

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.cymezo.institute.R
import com.cymezo.institute.view.adapter.baseAdapter.BaseRecyclerAdapter
import com.cymezo.institute.view.adapter.baseAdapter.BaseViewHolder
import com.cymezo.shape.network.bean.ShapeBackgroundBean

/**
 * The background pictures of an order (portrait photos), each as a round thumbnail.
 */
class AdapterBackImage(private val mContext: Context, data: List<ShapeBackgroundBean>) :
    BaseRecyclerAdapter<ShapeBackgroundBean>(mContext, R.layout.item_back_image, data) {

    override fun convert(holder: BaseViewHolder, position: Int, item: ShapeBackgroundBean, listSize: Int) {
        // into cancels any earlier load into the same ImageView, so a recycled row never ends up
        // with the previous item's picture.
        Glide.with(mContext).load(item.url).transform(CircleCrop()).into(holder.getView<ImageView>(R.id.iv_back_image))
    }
}
