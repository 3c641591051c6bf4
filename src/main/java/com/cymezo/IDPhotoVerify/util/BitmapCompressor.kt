package com.cymezo.IDPhotoVerify.util

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

/**
 * A picture as JPEG bytes for an upload.
 */
object BitmapCompressor {

    /**
     * The bitmap as JPEG of the given quality (0-100); with maxKb > 0 the quality is lowered in
     * steps of 10 until the bytes fit in maxKb kilobytes (or quality 10 is reached).
     */
    @JvmStatic
    fun compress(bitmap: Bitmap, maxKb: Int, quality: Int): ByteArray {
        var q = quality.coerceIn(0, 100)
        while (true) {
            val out = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, q, out)
            val bytes = out.toByteArray()
            if (maxKb <= 0 || bytes.size <= maxKb * 1024 || q <= 10) return bytes
            q -= 10
        }
    }
}
