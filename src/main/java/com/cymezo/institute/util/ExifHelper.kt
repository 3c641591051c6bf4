/*
 * Only the three rotate orientations map to degrees. Mirrored or transposed orientations, a
 * missing tag and any Exception while reading all give 0, so callers get a usable angle.
 */
package com.cymezo.institute.util

import android.media.ExifInterface
import java.io.File

/**
 * The rotation a photo's EXIF orientation asks for, in degrees (0, 90, 180 or 270).
 */
class ExifHelper private constructor() {

    /**
     * Passes the absolute path, so both overloads read the same EXIF data.
     */
    fun getRotateDegree(file: File): Int = getRotateDegree(file.absolutePath)

    fun getRotateDegree(path: String): Int = try {
        when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    } catch (e: Exception) {
        0
    }

    companion object {
        @JvmStatic
        val instance: ExifHelper by lazy { ExifHelper() }
    }
}
