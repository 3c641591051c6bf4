/*
 * Wraps an RpShapeImage as a no-argument callback that, when invoked, toasts an image-creation
 * failure message with its error.
 */
package com.cymezo.shape.ui.activity

import com.cymezo.institute.util.ToastUtil
import com.cymezo.shape.network.bean.RpShapeImage

class ShapeImageErrorToast(private val image: RpShapeImage) : () -> Unit {

    override fun invoke() {
        ToastUtil.instance.show("制作图片失败！${image.error}")
    }
}
