package com.cymezo.institute.util

import android.graphics.Bitmap
import android.graphics.Color
import com.cymezo.institute.model.bean.apiV2.SpecColorBean

/**
 * Replaces the background of an ID photo with a spec colour (start_color at the top, enc_color at
 * the bottom; equal for a plain colour). A photo with transparent parts (a cut-out person) is laid
 * over the colour. An opaque photo has its background found by colour: the area joined to the
 * border whose colour is near the top-left corner's is repainted.
 */
object BackgroundUtil {

    /** Largest difference per channel from the corner colour that still counts as background. */
    private const val TOLERANCE = 48

    @JvmStatic
    fun replaceBackground(bitmap: Bitmap, color: SpecColorBean): Bitmap {
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        val top = ColorUtils.parseColor(color.start_color)
        val bottom = ColorUtils.parseColor(color.enc_color)
        val rowColor = IntArray(h) { y -> blend(top, bottom, if (h > 1) y.toFloat() / (h - 1) else 0f) }

        if (pixels.any { Color.alpha(it) < 255 }) {
            for (y in 0 until h) for (x in 0 until w) {
                val i = y * w + x
                pixels[i] = over(pixels[i], rowColor[y])
            }
        } else {
            val mask = backgroundMask(pixels, w, h)
            for (i in pixels.indices) if (mask[i]) pixels[i] = rowColor[i / w]
        }
        val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        out.setPixels(pixels, 0, w, 0, 0, w, h)
        return out
    }

    /** Pixels joined to the border (4-neighbourhood) whose colour is near the top-left corner's. */
    private fun backgroundMask(pixels: IntArray, w: Int, h: Int): BooleanArray {
        val mask = BooleanArray(w * h)
        if (w == 0 || h == 0) return mask
        val ref = pixels[0]
        val queue = IntArray(w * h)
        var head = 0
        var tail = 0
        fun visit(i: Int) {
            if (!mask[i] && near(pixels[i], ref)) {
                mask[i] = true
                queue[tail++] = i
            }
        }
        for (x in 0 until w) { visit(x); visit((h - 1) * w + x) }
        for (y in 0 until h) { visit(y * w); visit(y * w + w - 1) }
        while (head < tail) {
            val i = queue[head++]
            val x = i % w
            val y = i / w
            if (x > 0) visit(i - 1)
            if (x < w - 1) visit(i + 1)
            if (y > 0) visit(i - w)
            if (y < h - 1) visit(i + w)
        }
        return mask
    }

    private fun near(a: Int, b: Int): Boolean =
        Math.abs(Color.red(a) - Color.red(b)) <= TOLERANCE &&
            Math.abs(Color.green(a) - Color.green(b)) <= TOLERANCE &&
            Math.abs(Color.blue(a) - Color.blue(b)) <= TOLERANCE

    private fun blend(a: Int, b: Int, t: Float): Int = Color.rgb(
        (Color.red(a) + (Color.red(b) - Color.red(a)) * t).toInt(),
        (Color.green(a) + (Color.green(b) - Color.green(a)) * t).toInt(),
        (Color.blue(a) + (Color.blue(b) - Color.blue(a)) * t).toInt()
    )

    /** src laid over an opaque background colour. */
    private fun over(src: Int, bg: Int): Int {
        val a = Color.alpha(src)
        if (a == 255) return src
        val t = a / 255f
        return Color.rgb(
            (Color.red(src) * t + Color.red(bg) * (1 - t)).toInt(),
            (Color.green(src) * t + Color.green(bg) * (1 - t)).toInt(),
            (Color.blue(src) * t + Color.blue(bg) * (1 - t)).toInt()
        )
    }
}
