/*
 * Binds banner items to image views by having Glide load each item, showing a fixed drawable when
 * loading fails.
 */
package com.cymezo.idPhotoVerify.util

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder

/**
 * The item list defaults to empty, so only the error drawable is required.
 */
class GlideImageLoader(errorPath: Int, datas: List<Any> = emptyList()) : BannerImageAdapter<Any>(datas) {

    // drawable resource shown when loading fails
    private var mErrorPath = errorPath

    fun displayImage(context: Context, path: Any, imageView: ImageView) {
        // The path is passed untyped, so any source Glide's load accepts can be a banner item.
        Glide.with(context).load(path).error(mErrorPath).into(imageView)
    }

    override fun onBindView(holder: BannerImageHolder, data: Any, position: Int, size: Int) {
        displayImage(holder.itemView.context, data, holder.imageView)
    }

}
