package com.cymezo.institute.view.customView

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

/**
 * A round-cornered colour swatch: one colour, or a top-to-bottom gradient of two.
 */
class RoundView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private val radius = 6 * resources.displayMetrics.density
    private var colors = intArrayOf(0xFFFFFFFF.toInt(), 0xFFFFFFFF.toInt())

    fun setColors(colors: IntArray) {
        if (colors.isEmpty()) return
        this.colors = if (colors.size == 1) intArrayOf(colors[0], colors[0]) else colors.copyOf()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        paint.shader = LinearGradient(0f, 0f, 0f, height.toFloat(), colors, null, Shader.TileMode.CLAMP)
        canvas.drawRoundRect(rect, radius, radius, paint)
    }
}
