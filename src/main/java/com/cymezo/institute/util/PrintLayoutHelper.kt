/*
 * Builds a white bitmap the size of the paper at the spec's pixel density and tiles the photo over
 * it in a centred grid, each copy scaled into its cell and outlined. When the spec has neither a
 * usable mm_size nor a usable px_size, the photo's own pixel size sets the cell. The grid holds as
 * many whole cells with 2 mm gaps as fit, and never fewer than one.
 */
package com.cymezo.institute.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import com.cymezo.institute.model.bean.apiV2.SpecInfoBean

/**
 * The print layout of an ID photo: as many copies of the photo at the spec's printed size (mm_size,
 * else px_size at ppi) as fit on a 6-inch print (152 x 102 mm), with grey cut lines, at the spec's
 * ppi (300 when none).
 */
object PrintLayoutHelper {

    private const val PAPER_W_MM = 152f
    private const val PAPER_H_MM = 102f
    private const val GAP_MM = 2f
    private const val MM_PER_INCH = 25.4f

    @JvmStatic
    fun layout(photo: Bitmap, spec: SpecInfoBean): Bitmap {
        val params = spec.photo_params
        // A missing or non-positive ppi becomes 300, which is about 11.81 px per mm.
        val ppi = params?.ppi?.takeIf { it > 0 } ?: 300
        val pxPerMm = ppi / MM_PER_INCH
        // Entries that don't parse as numbers are dropped, so ["35", "x", "45"] becomes [35, 45]
        // and those two are used.
        val mm = params?.mm_size?.mapNotNull { it.toFloatOrNull() }
        val px = params?.px_size?.mapNotNull { it.toFloatOrNull() }
        val photoWmm: Float
        val photoHmm: Float
        if (mm != null && mm.size >= 2 && mm[0] > 0 && mm[1] > 0) {
            photoWmm = mm[0]; photoHmm = mm[1]
        } else if (px != null && px.size >= 2 && px[0] > 0 && px[1] > 0) {
            photoWmm = px[0] / pxPerMm; photoHmm = px[1] / pxPerMm
        } else {
            photoWmm = photo.width / pxPerMm; photoHmm = photo.height / pxPerMm
        }

        val paperW = (PAPER_W_MM * pxPerMm).toInt()
        val paperH = (PAPER_H_MM * pxPerMm).toInt()
        val cellW = (photoWmm * pxPerMm).toInt().coerceAtLeast(1)
        val cellH = (photoHmm * pxPerMm).toInt().coerceAtLeast(1)
        val gap = (GAP_MM * pxPerMm).toInt()
        // At 300 ppi with a 35 x 45 mm photo, the paper is 1795 x 1204 px, the gap is 23 and the
        // cells are 413 x 531. That gives 1772 / 436 = 4 columns and 1181 / 554 = 2 rows.
        val cols = ((paperW - gap) / (cellW + gap)).coerceAtLeast(1)
        val rows = ((paperH - gap) / (cellH + gap)).coerceAtLeast(1)
        // The canvas grows past the paper only when one cell plus its gaps is bigger than the
        // paper, since coerceAtLeast(1) still places a copy.
        val outW = maxOf(paperW, cols * (cellW + gap) + gap)
        val outH = maxOf(paperH, rows * (cellH + gap) + gap)

        val out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        canvas.drawColor(Color.WHITE)
        val photoPaint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
        val cutPaint = Paint().apply {
            style = Paint.Style.STROKE
            color = Color.LTGRAY
            strokeWidth = 1f
        }
        // The space left around the grid is split evenly; in the 35 x 45 example, (1795 - 4 * 436
        // + 23) / 2 = 37 px on the left and (1204 - 2 * 554 + 23) / 2 = 59 px on top.
        val startX = (outW - cols * (cellW + gap) + gap) / 2
        val startY = (outH - rows * (cellH + gap) + gap) / 2
        for (r in 0 until rows) for (c in 0 until cols) {
            val left = startX + c * (cellW + gap)
            val top = startY + r * (cellH + gap)
            val dst = Rect(left, top, left + cellW, top + cellH)
            // A null source rect draws the whole photo into the cell, scaling width and height
            // separately to the cell's size.
            canvas.drawBitmap(photo, null, dst, photoPaint)
            canvas.drawRect(dst, cutPaint)
        }
        return out
    }
}
