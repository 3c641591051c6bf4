package com.cymezo.institute.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.Settings
import okhttp3.ResponseBody
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Files of the program: photos saved to the gallery folder (DownloadHelper.cameraDir), bitmaps kept
 * in the cache folder, reading, compressing, and the app's system settings page.
 */
object FileUtil {

    private const val TAG = "FileUtil"

    /** Compresses bitmaps: format 0 JPEG, 1 PNG, 2 WEBP, at quality 0..100. */
    object Compressor {
        fun compress(bitmap: Bitmap, format: Int, quality: Int): ByteArray {
            val formats = Bitmap.CompressFormat.values()
            val out = ByteArrayOutputStream()
            bitmap.compress(formats[format.coerceIn(0, formats.size - 1)], quality, out)
            return out.toByteArray()
        }
    }

    @JvmStatic
    val compressor: Compressor get() = Compressor

    @JvmStatic
    fun compressBitmap(bitmap: Bitmap, format: Int, quality: Int): ByteArray = Compressor.compress(bitmap, format, quality)

    /**
     * Writes a downloaded photo into the gallery folder under name and adds it to the gallery.
     * False when there is no body or writing fails.
     */
    @JvmStatic
    fun saveImage(body: ResponseBody?, name: String, context: Context): Boolean {
        if (body == null) return false
        return try {
            val file = File(DownloadHelper.cameraDir(), name)
            body.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
            DownloadHelper.addToGallery(context, file)
            true
        } catch (e: Exception) {
            LogUtil.logError(TAG, e)
            false
        }
    }

    @JvmStatic
    fun saveFile(body: ResponseBody?, name: String, context: Context): Boolean = saveImage(body, name, context)

    /**
     * Saves a bitmap as JPEG in the cache folder and returns the file's name there.
     */
    @JvmStatic
    fun saveBitmap(context: Context, bitmap: Bitmap): String {
        val name = "${System.currentTimeMillis()}.jpg"
        File(context.cacheDir, name).outputStream().use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
        }
        return name
    }

    @JvmStatic
    fun getRotateDegree(path: String): Int = ExifHelper.instance.getRotateDegree(path)

    /** The file's bytes, or null when it cannot be read. */
    @JvmStatic
    fun readBytes(path: String?): ByteArray? {
        if (path.isNullOrEmpty()) return null
        return try {
            File(path).readBytes()
        } catch (e: Exception) {
            LogUtil.logError(TAG, e)
            null
        }
    }

    /** Opens this app's page in the system settings (to grant permissions there). */
    @JvmStatic
    fun openSettings(context: Context) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (intent.resolveActivity(context.packageManager) != null) context.startActivity(intent)
    }
}
