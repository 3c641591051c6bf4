/*
 * Gives Robolectric tests a media store. A ContentProvider registered under MediaStore's authority
 * answers every query from a list of files that add writes to the app's external DCIM/Camera
 * folder. add draws a small JPEG, replaces the list with that one file, registers the provider and
 * grants the storage permissions. It must therefore run before any screen queries the gallery. The
 * file list lives in this object, so it carries over between tests in the same JVM until the next
 * add replaces it.
 */
package com.cymezo.gallery

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric
import java.io.File

/**
 * The device's media store for tests (Robolectric has none): photo files in a DCIM folder of the test device,
 * answered to MediaStore queries as the system's provider would (newest first; like it, inserting _data is refused).
 */
object DevicePhotos {

    /**
     * Selection, selection arguments and sort order are ignored; every query returns all listed
     * files, newest first.
     */
    class MediaProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
            // When no projection is given, the rows carry only the id and the file path.
            val columns = projection ?: arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA)
            val cursor = MatrixCursor(columns)
            // Ids follow rank in the sorted list: with two files, the newest gets _ID 1 and the
            // older gets 2.
            files.sortedByDescending { it.lastModified() }.forEachIndexed { i, f ->
                cursor.addRow(columns.map { c ->
                    when (c) {
                        MediaStore.MediaColumns._ID -> (i + 1).toString()
                        MediaStore.MediaColumns.DATA -> f.absolutePath
                        MediaStore.MediaColumns.DISPLAY_NAME -> f.name
                        // lastModified is in milliseconds, while the media store column counts
                        // seconds, hence the division by 1000.
                        MediaStore.MediaColumns.DATE_MODIFIED -> f.lastModified() / 1000
                        MediaStore.MediaColumns.MIME_TYPE -> "image/jpeg"
                        MediaStore.MediaColumns.SIZE -> f.length()
                        else -> 0
                    }
                })
            }
            return cursor
        }
        override fun getType(uri: Uri): String = "image/jpeg"
        /**
         * Rejects any insert that carries a file path; any other insert adds nothing and returns
         * no URI.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? =
            if (values?.containsKey(MediaStore.MediaColumns.DATA) == true) throw IllegalArgumentException("Mutation of _data is not allowed.") else null
        /**
         * Deletes and updates change nothing and report zero rows.
         */
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    /**
     * Shared by every query; add clears it, so it holds at most one file at a time.
     */
    private val files = mutableListOf<File>()

    /** A taken photo (a plain face-coloured JPEG) in the device's DCIM/Camera folder, known to the media store. */
    fun add(name: String = "IMG_0001.jpg"): File {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        // The photo goes under the app's external files directory, so no shared storage is needed;
        // mkdirs creates the folder on first use.
        val dir = File(context.getExternalFilesDir(null), "DCIM/Camera").apply { mkdirs() }
        val bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply { drawColor(Color.rgb(60, 120, 220)); drawCircle(150f, 180f, 90f, android.graphics.Paint().apply { color = Color.rgb(240, 200, 170) }) }
        val file = File(dir, name)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Clearing first means only the latest photo is ever listed, whatever earlier tests added.
        files.clear()
        files += file
        // The provider is registered under MediaStore.AUTHORITY so that resolver queries for media
        // URIs reach it.
        Robolectric.setupContentProvider(MediaProvider::class.java, MediaStore.AUTHORITY)
        // The picker may check storage permissions before querying, so both are granted.
        org.robolectric.Shadows.shadowOf(context).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        return file
    }
}
