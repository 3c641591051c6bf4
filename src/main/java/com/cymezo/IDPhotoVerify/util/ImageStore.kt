package com.cymezo.IDPhotoVerify.util

import android.content.Context
import java.io.File

/**
 * The pictures of one beauty session kept in the app's files: the original photo and its
 * beautified copy.
 */
class ImageStore(context: Context) {
    private val dir = File(context.filesDir, "beauty").apply { mkdirs() }

    fun getBeautyPath(): String = File(dir, "beauty.jpg").absolutePath

    fun getOriginalPath(): String = File(dir, "original.jpg").absolutePath

    /** How many pictures the store holds now. */
    fun imageCount(): Int = dir.listFiles()?.count { it.isFile } ?: 0

    /** Deletes the stored pictures. */
    fun clearImages() {
        dir.listFiles()?.forEach { it.delete() }
    }
}
