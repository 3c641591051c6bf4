package com.cymezo.shape.network.bean

/** Make the portrait of upload [key] in spec [specId]. */
class RqShapeImage {
    var key: String = ""
    var specId: Int = 0
}
