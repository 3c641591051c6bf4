package com.cymezo.institute.util

import com.huantansheng.easyphotos.engine.ImageEngine

/**
 * Settings of the photo album (EasyPhotos): the picture loader it uses.
 */
object ImageSelectConfig {

    @JvmStatic
    fun defaultOptions(): ImageEngine = AlbumImageEngine.getInstance()
}
