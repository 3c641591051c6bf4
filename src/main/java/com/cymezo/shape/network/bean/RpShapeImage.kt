package com.cymezo.shape.network.bean

import com.cymezo.institute.model.bean.apiV2.BaseCode
import java.io.Serializable

/** A portrait made from an upload: the upload's key and the portrait (transparent background) to show. */
class RpShapeImage(val result: ShapeImageBean? = null) : BaseCode() {
    data class ShapeImageBean(val key: String = "", val posePic: String = "") : Serializable
}
