/*
 * Downscales bitmaps at decode time. A bitmap is first re-encoded to PNG bytes, then the bytes are
 * probed for their size without allocating pixels, then decoded with a power-of-two sample size.
 */
package com.cymezo.IDPhotoVerify.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.ByteArrayOutputStream

object BitmapUtil {

    fun decodeSampleBitmap(bitmap: Bitmap, reqWidth: Int, reqHeight: Int):Bitmap{
        val bos = ByteArrayOutputStream()
        val quality = 100
        // PNG is lossless, so the quality value is ignored; this step only produces bytes that the
        // byte-array overload can probe.
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, bos)
        val bs: ByteArray = bos.toByteArray()
        return decodeSampleBitmap(bs, reqWidth, reqHeight)
    }

    fun decodeSampleBitmap(data: ByteArray, reqWidth: Int, reqHeight: Int): Bitmap {
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
            BitmapFactory.decodeByteArray(data,0,data.size,this)

            inSampleSize = calculateSampleSize(this, reqWidth, reqHeight)
            inJustDecodeBounds = false
        }
        return BitmapFactory.decodeByteArray(data,0,data.size,options)
    }

    private fun calculateSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val width  = options.outWidth
        val height = options.outHeight
        var sampleSize = 1
        if (width > reqWidth || height > reqHeight){
            // Doubles until both divided dimensions fit, e.g. 4000x3000 requested at 1000x1000
            // gives 4, since 4000/4 is 1000 and 3000/4 is 750.
            while ((width/ sampleSize) > reqWidth || (height / sampleSize)>reqHeight)
                sampleSize *= 2
        }
        LogUtil.ToastUtil.debug("sampleSize: $sampleSize")
        return sampleSize
    }

}
