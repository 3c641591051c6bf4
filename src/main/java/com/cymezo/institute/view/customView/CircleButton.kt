package com.cymezo.institute.view.customView

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * A round colour button: the inner circle is filled with one colour or a top-to-bottom gradient
 * of two, with an optional icon (setInSrc) in its middle.
 */
class CircleButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = resources.displayMetrics.density
        color = 0x33000000
    }
    private var colors = intArrayOf(0xFFFFFFFF.toInt(), 0xFFFFFFFF.toInt())
    private var src: Drawable? = null

    init {
        isClickable = true
    }

    /** The icon in the middle; 0 for none. */
    fun setInSrc(@DrawableRes resId: Int) {
        src = if (resId == 0) null else ContextCompat.getDrawable(context, resId)
        invalidate()
    }

    /** Fill colours: one for a plain colour, two (top, bottom) for a gradient. */
    fun setInCircleColor(colors: IntArray) {
        if (colors.isEmpty()) return
        this.colors = if (colors.size == 1) intArrayOf(colors[0], colors[0]) else colors.copyOf()
        invalidate()
    }

    fun setInCircleColor(startColor: Int, endColor: Int) = setInCircleColor(intArrayOf(startColor, endColor))

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        val r = minOf(width, height) / 2f - borderPaint.strokeWidth
        if (r <= 0) return
        paint.shader = LinearGradient(cx, cy - r, cx, cy + r, colors, null, Shader.TileMode.CLAMP)
        canvas.drawCircle(cx, cy, r, paint)
        canvas.drawCircle(cx, cy, r, borderPaint)
        src?.let {
            val half = (r / 2).toInt()
            it.setBounds((cx - half).toInt(), (cy - half).toInt(), (cx + half).toInt(), (cy + half).toInt())
            it.draw(canvas)
        }
    }
}
