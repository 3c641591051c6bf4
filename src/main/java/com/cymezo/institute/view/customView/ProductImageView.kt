package com.cymezo.institute.view.customView

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet

/**
 * The made ID photo as shown on the editing and preview screens: PreviewPhotoView (the photo with
 * its size frame and px/mm labels), where the frame can be switched off.
 */
class ProductImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PreviewPhotoView(context, attrs, defStyleAttr) {

    fun setBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
    }

    fun setDrawLine(drawLine: Boolean) {
        this.drawFrame = drawLine
        invalidate()
    }
}
