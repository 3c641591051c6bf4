/*
 * Downloads photos by URL on the IO dispatcher, saves each as a randomly named JPEG under DCIM,
 * and can register a saved file with the media store. downloadPhotos calls downloadPhoto for each
 * URL in turn, so downloads run one after another, and reports progress on the main thread.
 * downloadPhoto returns null rather than throwing for a blank URL, a failed call, a non-success
 * status or a missing body. Files only show in the gallery after addToGallery or notify is called.
 */
package com.cymezo.institute.util

import android.content.Context
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.cymezo.institute.http.HttpServiceProvider
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object DownloadHelper {

    private const val TAG = "DownloadHelper"

    /**
     * Keeps the last 12 characters of the 36-character UUID string, its final hex group, giving
     * names like "3f2a9c1b0d4e.jpg".
     */
    private fun randomFileName(): String {
        val uuid = UUID.randomUUID().toString()
        return uuid.substring(uuid.length - 12, uuid.length) + ".jpg"
    }

    suspend fun downloadPhotos(
        urls: List<String?>?,
        listener: (progress: Double, complete: Boolean, file: File?, failCount: Int) -> Unit
        = { _, _, _, _ -> }
    ) {
        if (urls.isNullOrEmpty()) return
        var count = 0
        var failCount = 0
        // Null or blank URLs still count toward all and as failures, so with 4 URLs the listener
        // gets 0.25, 0.5, 0.75 and 1.0, and complete is true only on the last call.
        val all = urls.size
        urls.forEach { photoUrl ->
            val file = downloadPhoto(photoUrl)
            count++
            if (file == null) failCount++
            // progress is reported on the main thread
            withContext(Dispatchers.Main) {
                listener(
                    count.toDouble() / all,
                    count == all,
                    file,
                    failCount
                )
            }
        }
    }

    suspend fun downloadPhoto(url: String?): File? {
        if (url.isNullOrBlank()) return null
        return withContext(Dispatchers.IO) {
            val response = try {
                HttpServiceProvider.getService().downloadPhoto(url).execute()
            } catch (e: Exception) {
                LogUtil.logError(TAG, e)
                return@withContext null
            }
            try {
                if (!response.isSuccessful) {
                    return@withContext null
                }
                val body = response.body() ?: return@withContext null
                // The whole body is read into memory before saving; use closes the stream even
                // though the return leaves the block early.
                body.byteStream().use {
                    return@withContext saveImage(it.readBytes())
                }
            } catch (e: Exception) {
                LogUtil.logError(TAG, e)
                null
            }
        }
    }

    private fun saveImage(bytes: ByteArray): File {
        val file = File(cameraDir(), randomFileName())
        file.createNewFile()
        file.writeBytes(bytes)
        return file
    }

    /**
     * Uses an existing DCIM/Camera folder when listFiles finds one, otherwise a separate named
     * folder under DCIM, creating it if absent.
     */
    fun cameraDir(): File {
        val root = File(Environment.getExternalStorageDirectory(), "DCIM")
        var cameraDir = root.listFiles()?.find { it.name == "Camera" }
        return if (cameraDir != null) {
            File(root, "Camera")
        } else {
            cameraDir = File(root, "专业证件照")
            if (!cameraDir.exists()) {
                cameraDir.mkdirs()
            }
            cameraDir
        }
    }

    fun addToGallery(context: Context, file: File) = notify(context, file)

    fun notify(context: Context, file: File) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The media provider refuses _data from Q on; the scanner adds the written file.
            MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), arrayOf("image/jpeg"), null)
        } else {
            // Below Q the file path is passed to the media store, which adds an image entry titled
            // with the file name.
            MediaStore.Images.Media.insertImage(
                context.contentResolver,
                file.absolutePath,
                file.name,
                null
            )
        }
    }
}
