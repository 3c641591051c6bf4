package com.cymezo.institute.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import com.cymezo.institute.model.bean.apiV2.SearchSpecIdBean

/**
 * The camera's guide frame for a spec: a transparent picture as wide as the screen with the spec's
 * aspect (px_size), showing the photo's border, the head-top and chin lines and the face oval
 * (face_width wide) where the spec wants the face. For the front camera (turn) it is mirrored like
 * the preview.
 */
object CropBitmapHelper {

    @JvmStatic
    fun createCropBitmap(info: SearchSpecIdBean.CropInformation, context: Context, turn: Boolean): Bitmap {
        val width = DensityHelper.screenWidth(context).coerceAtLeast(1)
        val px = info.px_size
        val ratio = if (px != null && px.size >= 2 && px[0] > 0 && px[1] > 0) px[1].toFloat() / px[0] else 4f / 3f
        val height = (width * ratio).toInt().coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val stroke = DensityHelper.dp2px(context, 1.5f).toFloat()
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = stroke
            color = Color.WHITE
        }
        canvas.drawRect(stroke / 2, stroke / 2, width - stroke / 2, height - stroke / 2, paint)

        val headTop = (info.head_top * height).toFloat()
        val chin = (info.chin * height).toFloat()
        val faceWidth = (info.face_width * width).toFloat()
        val dashed = Paint(paint).apply {
            pathEffect = DashPathEffect(floatArrayOf(stroke * 6, stroke * 4), 0f)
        }
        if (headTop > 0f) canvas.drawLine(0f, headTop, width.toFloat(), headTop, dashed)
        if (chin > 0f) canvas.drawLine(0f, chin, width.toFloat(), chin, dashed)
        if (faceWidth > 0f && chin > headTop) {
            val left = (width - faceWidth) / 2
            canvas.drawOval(RectF(left, headTop, left + faceWidth, chin), paint)
        }
        if (!turn) return bitmap
        val mirror = Matrix().apply { preScale(-1f, 1f) }
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, mirror, false)
    }
}
