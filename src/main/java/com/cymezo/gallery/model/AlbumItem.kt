package com.cymezo.gallery.model

import android.net.Uri

/** One album (a folder, or "所有图片"): its cover and its photos, in the order they were added. */
class AlbumItem(val name: String, val folderPath: String, val coverImagePath: String, val coverImageUri: Uri) {
    private val photos = arrayListOf<Photo>()

    fun photos(): List<Photo> = photos

    fun addPhoto(photo: Photo) {
        photos.add(photo)
    }
}
