package com.cymezo.institute.util

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.huantansheng.easyphotos.engine.ImageEngine

/**
 * The picture loader handed to the EasyPhotos album: loads each photo with Glide.
 */
class AlbumImageEngine private constructor() : ImageEngine {

    override fun loadPhoto(context: Context, uri: Uri, imageView: ImageView) {
        Glide.with(context).load(uri).into(imageView)
    }

    companion object {
        private val engine by lazy { AlbumImageEngine() }

        @JvmStatic
        fun getInstance(): AlbumImageEngine = engine
    }
}
