package com.cymezo.idPhotoVerify.util

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.l
import com.youth.banner.loader.ImageLoader

class GlideImageLoader(errorPath: Int) : ImageLoader() {

    // drawable resource shown when loading fails
    private var mErrorPath = errorPath

    /**
     * The same error drawable is used for every path the banner passes in, whatever its type.
     */
    override fun displayImage(context: Context, path: Any, imageView: ImageView) {
        l.c(context).a(path).j(mErrorPath).a(imageView)
    }

}
