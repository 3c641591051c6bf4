/*
 * Draws an ID-photo preview: the bitmap is scaled to the view's width minus fixed paddings and
 * centred vertically, then optionally framed with corner lines, corner circles and size labels.
 * onDraw fills bitmapRect and then lineRect before any frame helper runs, because drawLine,
 * drawCircle and drawSizeText all read lineRect. All helpers share one Paint, so each sets its own
 * style, color and stroke width first.
 */
package com.cymezo.institute.view.customView

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.cymezo.institute.util.Logger
import com.cymezo.institute.util.dpToPx
import com.cymezo.institute.util.spToPx

/**
 * 预览证件照的自定义view
 */
open class PreviewPhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val tag = "PreviewPhotoView"

    /**
     * Reused by every draw helper; a setting a helper does not touch, such as textAlign or
     * textSize, keeps whatever the previous helper left.
     */
    private val paint = Paint()
    private val bitmapRect = Rect()
    private val textRect = Rect()
    private val lineRect = RectF()

    /** 矩形边距 */
    private val rectOutsideHorizontalPadding = 30f.dpToPx()

    /** 内层矩形边距 */
    private val rectInsidePadding = 16f.dpToPx()

    private val linerWidth = 1f.dpToPx()

    /** 横向的直线长度 */
    private val horizontalLineLength = 70f.dpToPx()

    /** 竖线长度 */
    private val verticalLineLength = 70f.dpToPx()

    private val circleRadius = 7f.dpToPx()
    private val circleWidth = 2f.dpToPx()

    /** 白色 */
    private val colorWhite = Color.WHITE

    /** 蓝色 */
    private val colorBlue by lazy { Color.parseColor("#438BF9") }

    /**
     * Index 0 holds the width and index 1 the height; a missing list or entry is drawn as "0".
     */
    private var mmSize: List<String>? = null

    /** Whether the size frame, corner circles and labels are drawn around the photo. */
    var drawFrame = true
    private var pxSize: List<String>? = null

    init {
        paint.isAntiAlias = true

        // Default labels of 295 by 413 px and 44 by 66 mm, kept until setSize is called again.
        setSize(listOf("295", "413"), listOf("44", "66"))
    }

    /**
     * 画四个角的圆圈
     * @param canvas 画布
     */
    private fun drawCircle(canvas: Canvas) {
        paint.style = Paint.Style.STROKE
        paint.color = colorBlue
        paint.strokeWidth = circleWidth

        canvas.drawCircle(lineRect.left , lineRect.top, circleRadius, paint)
        canvas.drawCircle(lineRect.right, lineRect.top, circleRadius, paint)
        canvas.drawCircle(lineRect.left , lineRect.bottom, circleRadius, paint)
        canvas.drawCircle(lineRect.right, lineRect.bottom, circleRadius, paint)
    }

    private fun drawLine(canvas: Canvas) {
        paint.style = Paint.Style.STROKE
        paint.color = colorWhite
        paint.strokeWidth = linerWidth

        // Every segment starts circleRadius away from its corner, at the edge of that corner's
        // circle, and runs horizontalLineLength or verticalLineLength toward the middle of the
        // side.
        val circleStartPath = circleRadius

        // 画上下共四条横线
        canvas.drawLine(lineRect.left + circleStartPath, lineRect.top, lineRect.left + circleStartPath + horizontalLineLength, lineRect.top, paint)
        canvas.drawLine(lineRect.right - circleStartPath - horizontalLineLength, lineRect.top, lineRect.right - circleStartPath, lineRect.top, paint)
        canvas.drawLine(lineRect.left + circleStartPath, lineRect.bottom, lineRect.left + circleStartPath + horizontalLineLength, lineRect.bottom, paint)
        canvas.drawLine(lineRect.right - circleStartPath - horizontalLineLength, lineRect.bottom, lineRect.right - circleStartPath, lineRect.bottom, paint)

        // 画左右共四条竖线
        canvas.drawLine(lineRect.left, lineRect.top + circleStartPath, lineRect.left, lineRect.top + circleStartPath + verticalLineLength, paint)
        canvas.drawLine(lineRect.left, lineRect.bottom - circleStartPath - verticalLineLength, lineRect.left, lineRect.bottom - circleStartPath, paint)
        canvas.drawLine(lineRect.right, lineRect.top + circleStartPath, lineRect.right, lineRect.top + circleStartPath + verticalLineLength, paint)
        canvas.drawLine(lineRect.right, lineRect.bottom - circleStartPath - verticalLineLength, lineRect.right, lineRect.bottom - circleStartPath, paint)
    }

    private fun drawSizeText(canvas: Canvas) {
        paint.style = Paint.Style.FILL
        paint.color = colorWhite
        paint.strokeWidth = linerWidth
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = 13f.spToPx()

        val widthMM = "${mmSize?.getOrNull(0) ?: "0"} mm"
        val heightMM = "${mmSize?.getOrNull(1) ?: "0"} mm"
        val widthPx = "${pxSize?.getOrNull(0) ?: "0"} px"
        val heightPx = "${pxSize?.getOrNull(1) ?: "0"} px"

        // Labels go below (mm width), left (mm height), above (px width) and right (px height).
        // Each baseline is moved half the text height past its frame edge, so the glyphs straddle
        // that edge, and the rotated ones do too.
        canvas.drawText(widthMM, lineRect.centerX(), lineRect.bottom + heightOffset(paint, widthMM), paint)
        drawTextWithRotate(canvas, heightMM, lineRect.left - heightOffset(paint, heightMM), lineRect.centerY(), paint, 90f)
        canvas.drawText(widthPx, lineRect.centerX(), lineRect.top + heightOffset(paint, widthPx), paint)
        drawTextWithRotate(canvas, heightPx, lineRect.right - heightOffset(paint, heightPx), lineRect.centerY(), paint, 90f)
    }

    /**
     * Rotates the canvas about the anchor point, draws, then rotates back by the same angle so
     * later drawing is unaffected; at 90 the text reads top to bottom.
     */
    private fun drawTextWithRotate(canvas: Canvas, text: String, x: Float, y: Float, paint: Paint, rotate: Float) {
        if (rotate == 0f) {
            canvas.drawText(text, x, y, paint)
        } else {
            canvas.rotate(rotate, x, y)
            canvas.drawText(text, x, y, paint)
            canvas.rotate(-rotate, x, y)
        }
    }

    /**
     * Measures into the shared textRect with the paint's current textSize, so it must run after
     * drawSizeText sets that size; text 10 px tall gives 5.
     */
    private fun heightOffset(paint: Paint, text: String): Float {
        paint.getTextBounds(text, 0, text.length, textRect)
        return textRect.height().toFloat() / 2
    }

    // The setter's JVM name leaves setBitmap(Bitmap) free for ProductImageView's callers.
    var bitmap: Bitmap? = null
        @JvmName("updateBitmap") set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // With no bitmap nothing is drawn, not even the frame.
        bitmap?.also {
            Logger.log(tag, "原始大小:${it.width}*${it.height}")
            bitmapRect.apply {
                // bitmapRect is symmetric about the centre: left covers the outer padding, inner
                // padding and line width, and right mirrors it.
                left = (rectOutsideHorizontalPadding + rectInsidePadding + linerWidth).toInt()
                right = this@PreviewPhotoView.width - left
                val wRatio = width().toFloat() / it.width
                // This reduces to (viewHeight - scaledHeight) / 2 + linerWidth. At density 1, a
                // 400 by 600 view and a 295 by 413 bitmap give left 47, right 353, wRatio about
                // 1.037, scaled height about 428 and top 86.
                val g = (this@PreviewPhotoView.height - it.height * wRatio - 2 * rectInsidePadding) / 2 + rectInsidePadding + linerWidth
                top = g.toInt()
                bottom = this@PreviewPhotoView.height - top
            }
            Logger.log(tag, "bitmapRect:${bitmapRect.toShortString()}")
            Logger.log(tag, "缩放后大小:${bitmapRect.width()}*${bitmapRect.height()}")

            canvas.drawBitmap(it, null, bitmapRect, null)

            lineRect.apply {
                // The frame surrounds bitmapRect by rectInsidePadding plus the line width and
                // stays symmetric; in the example above it spans 30 to 370 across and 69 to 531
                // down.
                top = this@PreviewPhotoView.bitmapRect.top - rectInsidePadding - linerWidth
                bottom = this@PreviewPhotoView.height - top
                left = this@PreviewPhotoView.bitmapRect.left - rectInsidePadding - linerWidth
                right = this@PreviewPhotoView.width - left
            }
            Logger.log(tag, "lineRect:${lineRect.toShortString()}")
            // Returns after the bitmap is drawn, so turning drawFrame off hides only the lines,
            // circles and labels.
            if (!drawFrame) return
            drawLine(canvas)

            drawCircle(canvas)

            drawSizeText(canvas)
        }
    }

    /**
     * 设置mm尺寸大小 和 像素大小
     */
    fun setSize(px_size: List<Any>?, mm_size: List<Any>?) {
        // Entries are converted with toString, so numbers or strings both work; passing null
        // clears that list and its labels show "0".
        this.pxSize = px_size?.map { it.toString() }
        this.mmSize = mm_size?.map { it.toString() }
    }
}
