/*
 * Checkable custom view that draws a square icon above one line of text, centered horizontally,
 * with the icon-and-text block centered vertically. Attributes supply a normal and a checked icon
 * and text color. setChecked stores the state and requests a redraw, and onDraw picks which pair
 * to paint from it.
 */
package com.cymezo.institute.view.customView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable

import com.cymezo.institute.R
import com.cymezo.institute.util.AppLogger
import com.cymezo.institute.util.dp
import com.cymezo.institute.util.sp

class BeautyRadioButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), Checkable {

    private var mChecked: Boolean = false
    private val drawableSize = dp(24f)
    private val drawablePadding = dp(1f)
    private val drawableRect = Rect()
    private val paint = Paint()

    private var normalTextColor: Int? = null
    private var checkedTextColor: Int? = null
    private var normalDrawable: Drawable? = null
    private var checkedDrawable: Drawable? = null
    private var text: String? = null

    init {
        paint.isAntiAlias = true
        val array = context.obtainStyledAttributes(attrs, R.styleable.BeautyRadioButton)
        // Attributes are read by index into the styleable array, so these positions must match the
        // attribute order declared for BeautyRadioButton.
        normalTextColor = array.getColor(5, Color.BLACK)
        checkedTextColor = array.getColor(2, Color.BLACK)
        normalDrawable = array.getDrawable(4)
        checkedDrawable = array.getDrawable(1)
        text = array.getString(0)
        // This goes through setChecked, which invalidates only when the value differs from the
        // default false.
        isChecked = array.getBoolean(3, false)
        array.recycle()
        paint.textSize = 10f.sp
    }

    override fun isChecked(): Boolean = mChecked

    override fun onDraw(canvas: Canvas) {
        val textHeight = paint.fontMetrics.bottom - paint.fontMetrics.top
        drawableRect.apply {
            // The icon is centered horizontally and icon, padding and text are centered as one
            // block: with width 100, height 80, size 24, padding 1 and text height 14, left is 38,
            // top is (80-24-1-14)/2 = 20 and bottom is 44.
            left = ((width.toFloat() - drawableSize) / 2).toInt()
            right = (left + drawableSize).toInt()
            top = ((height.toFloat() - drawableSize - drawablePadding - textHeight) / 2).toInt()
            bottom = (top + drawableSize).toInt()
        }
        checkedDrawable?.setBounds(drawableRect.left, drawableRect.top, drawableRect.right, drawableRect.bottom)
        normalDrawable?.setBounds(drawableRect.left, drawableRect.top, drawableRect.right, drawableRect.bottom)
        // A missing drawable draws nothing, and a missing color falls back to opaque black.
        if (isChecked) {
            checkedDrawable?.draw(canvas)
            paint.color = checkedTextColor ?: 0xff000000.toInt()
        } else {
            normalDrawable?.draw(canvas)
            paint.color = normalTextColor ?: 0xff000000.toInt()
        }
        // The baseline sits one full text height below the icon bottom plus padding, which is 59
        // in the example above.
        canvas.drawText(text ?: "",
                width.toFloat() / 2 - paint.measureText(text ?: "") / 2,
                textHeight + drawableRect.bottom + drawablePadding,
                paint)
    }

    override fun performClick(): Boolean {
        AppLogger.log("performClick")
        return super.performClick()
    }

    override fun setChecked(checked: Boolean) {
        // It redraws only on an actual change, and this class notifies no change listener.
        if (checked != mChecked) {
            mChecked = checked
            invalidate()
        }
    }

    override fun toggle() {
        isChecked = !isChecked
    }
}
