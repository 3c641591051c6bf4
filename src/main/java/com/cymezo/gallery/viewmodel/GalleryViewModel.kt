/*
 * Scans the device media store off the main thread and groups the images it finds into albums,
 * which it publishes through `album`. Rows come back newest-modified first. Each accepted image
 * goes into one fixed "all images" album, created from the first accepted row, and into an album
 * named after its parent folder. `query` returns the launched `Job`, so callers can wait for or
 * cancel the scan. Failures are only printed, and `album` then keeps its previous value.
 */
package com.cymezo.gallery.viewmodel

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.cymezo.gallery.model.Album
import com.cymezo.gallery.model.Photo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.File

class GalleryViewModel : ViewModel() {
    /**
     * Observers get the grouped result, or null when the resolver returns no cursor.
     */
    val album = MutableLiveData<Album>()

    @SuppressLint("Recycle", "InlinedApi")
    fun query(context: Context): Job {
        return viewModelScope.launch {
            try {
                // `withContext` runs the scan on the IO pool, and the assignment happens back on
                // the `viewModelScope` dispatcher once the block returns.
                album.value = withContext(Dispatchers.IO) {
                    val albumResult = Album()
                    val contentUri = MediaStore.Files.getContentUri("external")
                    // Keeps rows whose media type matches a bound argument and whose size is above
                    // zero, so empty files never reach the loop.
                    val condition = "(${MediaStore.Files.FileColumns.MEDIA_TYPE} = ? " +
                            "OR ${MediaStore.Files.FileColumns.MEDIA_TYPE} = ?) " +
                            "AND ${MediaStore.MediaColumns.SIZE} > 0"

                    val queryParams = arrayOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString())
                    // The order matters: the loop below reads columns by the positions 0, 1, 2 and
                    // 4 of this array.
                    val projection = arrayOf(MediaStore.Files.FileColumns._ID,
                        MediaStore.MediaColumns.DATA,
                        MediaStore.MediaColumns.DISPLAY_NAME,
                        MediaStore.MediaColumns.DATE_MODIFIED,
                        MediaStore.MediaColumns.MIME_TYPE,
                        MediaStore.MediaColumns.WIDTH,
                        MediaStore.MediaColumns.HEIGHT,
                        MediaStore.MediaColumns.SIZE,
                        MediaStore.MediaColumns.DURATION)

                    // Sorting by modification date descending is why the first accepted row
                    // becomes the cover of the "all images" album.
                    var photoCursor = context.contentResolver.query(
                        contentUri,
                        projection,
                        condition,
                        queryParams,
                        MediaStore.Images.Media.DATE_MODIFIED + " DESC")

                    // A null cursor makes the whole block yield null, which is then published.
                    if (photoCursor == null) {
                        return@withContext null
                    }

                    // An empty result skips the loop, and an empty `Album` is published.
                    if (photoCursor.moveToFirst()) {
                        // 遍历媒体库搜集所有的图片数据
                        val photoId = photoCursor.getColumnIndex(projection[0])
                        // `getColumnIndex` returns -1 when a column is absent from the result.
                        val photoPath = photoCursor.getColumnIndex(projection[1])
                        val photoDisplayName = photoCursor.getColumnIndex(projection[2])
                        val photoMimeType = photoCursor.getColumnIndex(projection[4])

                        do {
                            val id = photoCursor.getString(photoId)
                            val absolutePath = photoCursor.getString(photoPath)
                            val displayName = photoCursor.getString(photoDisplayName)
                            val mimeType = photoCursor.getString(photoMimeType)

                            // 过滤视频和.gif图片格式
                            if (displayName != null
                                && (mimeType == null || !mimeType.contains("video"))
                                && absolutePath != null
                                && !displayName.endsWith(".gif", true)
                            ) {
                                val file = File(absolutePath)

                                // Skips rows whose path no longer exists or points to a directory.
                                // `continue` in a do-while still evaluates `moveToNext()`, so the
                                // scan advances.
                                if (!file.exists() || !file.isFile) {
                                    continue
                                }

                                // Builds the content URI from the row id; for example, id "42"
                                // gives the images content URI with "/42" appended.
                                val uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
                                // 首先生成图片对象
                                val photo = Photo(uri, absolutePath)
                                // 创建相册
                                if (albumResult.isEmpty()) {
                                    // Runs only for the first accepted photo, using an empty
                                    // folder path and that photo's path and uri as the cover.
                                    albumResult.createAlbum("所有图片",
                                        "",
                                        absolutePath,
                                        uri)
                                }

                                // Every accepted photo is added here, so this album holds all
                                // images that passed the filters, in cursor order.
                                val album = albumResult.findAlbum("所有图片")
                                album?.addPhoto(photo)

                                val folder = file.parentFile
                                if (folder != null) {
                                    // Runs for every photo in a folder, with that photo as the
                                    // cover argument. The album is then looked up by the folder's
                                    // short name, not by its full path.
                                    albumResult.createAlbum(folder.name, folder.absolutePath, absolutePath, uri)
                                    val name = folder.name
                                    val temp = albumResult.findAlbum(name)
                                    temp?.addPhoto(photo)
                                }
                            }
                        } while (photoCursor.moveToNext())
                    }
                    // Closed only on the normal path; an exception thrown inside the loop jumps to
                    // the catch below.
                    photoCursor.close()
                    return@withContext albumResult
                }
            } catch (e: Exception) {
                // Any exception is printed and swallowed, so `album` is not updated and the job
                // completes normally.
                e.printStackTrace()
            }
        }
    }
}
