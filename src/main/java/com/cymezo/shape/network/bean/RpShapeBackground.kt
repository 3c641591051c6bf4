package com.cymezo.shape.network.bean

import com.cymezo.institute.model.bean.apiV2.BaseCode

/** The backgrounds a portrait can be put on. */
class RpShapeBackground(val result: List<ShapeBackgroundBean>? = null) : BaseCode()
