package com.cymezo.shape.network.bean

import com.cymezo.institute.model.bean.apiV2.BaseCode

/** The model photos (poses to copy) shown on the portrait camera. */
class RpShapeModels(val result: ShapeModelBean? = null) : BaseCode()
