/*
 * Renders a horizontal row of circles, each filled with a top-to-bottom gradient built from one
 * list entry's two color ints and outlined in light gray. setLists stores the list and calls
 * invalidate, which schedules onDraw. onDraw turns each pair of ints into hex strings, parses
 * them, puts a new shader on the shared fill paint, then draws the fill and the outline at the
 * same spot. Every constructor calls init, because onDraw uses the paints and the density helper
 * with !!.
 */
package com.cymezo.IDPhotoVerify.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import androidx.appcompat.widget.AppCompatImageView
import android.util.AttributeSet
import com.cymezo.IDPhotoVerify.model.viewmodel.SpecColor
import com.cymezo.IDPhotoVerify.util.DensityTool
import com.cymezo.IDPhotoVerify.util.LogUtil

/**
 * Draws a row of small gradient-filled circles, one per [SpecColor], each with a thin outline.
 */
class LittleCircleView : AppCompatImageView {
    /**
     * Null or empty means onDraw draws nothing beyond the base image.
     */
    private var lists: List<SpecColor>? = null
    /**
     * Fill paint whose shader is replaced for each circle before drawing.
     */
    private var paint: Paint? = null
    private var densityTool: DensityTool? = null
    private val roundColor = Color.parseColor("#d3d7da")
    private var circlePaint: Paint? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }


    private fun init(context: Context) {
        paint = Paint()
        paint!!.isAntiAlias = true
        densityTool = DensityTool(context)

        circlePaint = Paint()
        circlePaint!!.isAntiAlias = true
        circlePaint!!.color = roundColor
        circlePaint!!.style = Paint.Style.STROKE
        circlePaint!!.strokeWidth = 1f

    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (lists != null && lists!!.isNotEmpty()) {
            // DEFAULT_DIA_DP is passed to drawCircle as the radius, so each circle is twice that
            // wide.
            val diameter = densityTool!!.dip2px(DEFAULT_DIA_DP).toFloat()
            val space = densityTool!!.dip2px(DEFAULT_SPACE).toFloat()
            lists!!.forEachIndexed { index, specColor ->
                // Pad the hex values to six digits so they parse as #RRGGBB
                var startColor = Integer.toHexString(specColor.start_color)
                val sbStart = StringBuilder()
                if (startColor.length < 6) {
                    // Left-pads with zeros, e.g. 0xff gives "ff" and becomes "0000ff". Values with
                    // alpha bits give eight digits and parse as #AARRGGBB; seven digits make
                    // parseColor throw.
                    for (i in 0..(6 - startColor.length - 1)) {
                        sbStart.append("0")
                    }
                    startColor = sbStart.toString() + startColor
                }
                startColor = "#$startColor"
                var endColor = Integer.toHexString(specColor.enc_color)
                val sbEnd = StringBuilder()
                if (endColor.length < 6) {
                    for (i in 0..(6 - endColor.length - 1)) {
                        sbEnd.append("0")
                    }
                    endColor = sbEnd.toString() + endColor
                }
                endColor = "#$endColor"
                LogUtil.log("startColor: $startColor endColor: $endColor")
                startColor = startColor.trim { it <= ' ' }
                val colorstart = Color.parseColor(startColor)
                endColor = endColor.trim { it <= ' ' }
                val colorend = Color.parseColor(endColor)
                // The gradient line is vertical at a fixed x, so x has no effect on the colors;
                // they run from y = 0 to 2 * diameter, which matches the circle's vertical extent.
                val x = diameter * index + space * index + 0.5 * diameter
                val shader = LinearGradient(x.toInt().toFloat(), 0f,
                        x.toInt().toFloat(), 2 * diameter,
                        colorstart, colorend, Shader.TileMode.MIRROR)
                paint!!.shader = shader
                // Center y equals the radius, so each circle touches the top edge. With diameter
                // 14 px and space 14 px, index 1 is centered at x = 14 + 28 + 14 = 56.
                canvas.drawCircle(index * space + 2f * diameter * index + diameter,  diameter,  diameter,  paint!!)
                // Same geometry with the stroke paint, drawn after the fill so the outline stays
                // visible.
                canvas.drawCircle(index * space + 2f * diameter * index + diameter,  diameter,  diameter, circlePaint!!)
            }

        }

    }

    fun setLists(lists: List<SpecColor>) {
        this.lists = lists
        invalidate()
    }
    companion object {
        private var DEFAULT_DIA_DP = 7f
        private var DEFAULT_SPACE = 7f
    }
}
