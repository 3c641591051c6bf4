package com.cymezo.institute.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect

/**
 * Decoding and layering of bitmaps.
 */
object BitmapUtil {

    /** Longest side a decoded photo keeps; larger ones are sampled down. */
    private const val MAX_SIDE = 4096

    /** The picture at path, or null when it cannot be decoded. */
    @JvmStatic
    fun getBitmap(path: String?): Bitmap? {
        if (path.isNullOrEmpty()) return null
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2
        return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
    }

    /**
     * front laid over back; back is stretched to front's size, which is the result's size.
     */
    @JvmStatic
    fun overlay(front: Bitmap, back: Bitmap): Bitmap {
        val out = Bitmap.createBitmap(front.width, front.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        val paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
        canvas.drawBitmap(back, null, Rect(0, 0, front.width, front.height), paint)
        canvas.drawBitmap(front, 0f, 0f, paint)
        return out
    }

    @JvmStatic
    fun mergeBitmap(front: Bitmap, back: Bitmap): Bitmap = overlay(front, back)
}
