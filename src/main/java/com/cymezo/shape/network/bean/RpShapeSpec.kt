package com.cymezo.shape.network.bean

import com.cymezo.institute.model.bean.apiV2.BaseCode

/** The specs a portrait can be made in. */
class RpShapeSpec(val result: List<ShapeSpecBean>? = null) : BaseCode()
