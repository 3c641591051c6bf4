package com.cymezo.shape.network.bean

import java.io.Serializable

/** A portrait spec: name, size in pixels and in mm ([width, height]), its spec id. */
class ShapeSpecBean(
    val name: String = "",
    val pxSize: List<Int> = emptyList(),
    val mmSize: List<Int> = emptyList(),
    val specId: Int = 0,
    var isSelected: Boolean = false
) : Serializable
