/*
 * onBoundsChange builds both the shader matrix and the clip path, so draw only fills the path.
 * Until bounds are set, the path is empty and nothing is drawn. Alpha and colour filter go to the
 * paint, so they apply to the shaded bitmap.
 */
package com.cymezo.shape.uiComponent.customView

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable

/**
 * Draws [bitmap] scaled to the bounds (centre crop) with rounded corners of [radiusPx]. [corners] says which
 * corners are rounded: 1 top left, 2 top right, 4 bottom right, 8 bottom left (15 = all four).
 */
class RoundedDrawable(private val bitmap: Bitmap, private val radiusPx: Int, private val corners: Int) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // CLAMP would stretch edge pixels, but the centre-crop scale below leaves no uncovered
        // area.
        shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
    }
    private val path = Path()

    override fun onBoundsChange(bounds: android.graphics.Rect) {
        super.onBoundsChange(bounds)
        // The larger ratio makes the bitmap cover the bounds. A 200x100 bitmap in 100x100 bounds
        // gives ratios 0.5 and 1.0, so the scale is 1.0, and x is shifted by (100 - 200) / 2 = -50
        // to show the centre.
        val scale = maxOf(bounds.width().toFloat() / bitmap.width, bounds.height().toFloat() / bitmap.height)
        val matrix = Matrix().apply {
            setScale(scale, scale)
            postTranslate(
                bounds.left + (bounds.width() - bitmap.width * scale) / 2f,
                bounds.top + (bounds.height() - bitmap.height * scale) / 2f
            )
        }
        paint.shader.setLocalMatrix(matrix)
        val r = radiusPx.toFloat()
        fun radius(bit: Int) = if (corners and bit != 0) r else 0f
        // These are x,y pairs clockwise from the top left, as addRoundRect expects; corners = 5
        // rounds only the top-left and bottom-right corners.
        val radii = floatArrayOf(
            radius(1), radius(1), radius(2), radius(2),
            radius(4), radius(4), radius(8), radius(8)
        )
        // Reset because bounds can change many times; without it, each new rectangle would be
        // added to the old ones.
        path.reset()
        path.addRoundRect(RectF(bounds), radii, Path.Direction.CW)
    }

    override fun draw(canvas: Canvas) {
        canvas.drawPath(path, paint)
    }

    override fun getIntrinsicWidth(): Int = bitmap.width

    override fun getIntrinsicHeight(): Int = bitmap.height

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Suppress("DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
