package com.cymezo.shape.network.bean

import java.io.Serializable

/** A portrait background (an image url). */
class ShapeBackgroundBean(val url: String = "", var isSelected: Boolean = false) : Serializable
