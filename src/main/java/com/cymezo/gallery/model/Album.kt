package com.cymezo.gallery.model

import android.net.Uri

/** The albums found on the device, in the order they were created. */
class Album {
    private val albumItems = arrayListOf<AlbumItem>()

    fun isEmpty(): Boolean = albumItems.isEmpty()

    /** Adds an album unless one of that name exists already. */
    fun createAlbum(name: String, folderPath: String, coverPath: String, coverUri: Uri) {
        if (findAlbum(name) == null) {
            albumItems.add(AlbumItem(name, folderPath, coverPath, coverUri))
        }
    }

    fun findAlbum(name: String): AlbumItem? = albumItems.firstOrNull { it.name == name }

    fun albums(): List<AlbumItem> = albumItems
}

/** The result of a gallery query (the same thing as [Album]). */
typealias AlbumResult = Album
