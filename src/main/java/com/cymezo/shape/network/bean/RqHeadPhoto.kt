package com.cymezo.shape.network.bean

/** Cut the head photo of upload [key] to spec [specId], framed like the portrait spec [referSpecId]. */
class RqHeadPhoto {
    var key: String = ""
    var specId: Int = 0
    var referSpecId: Int = 0
}
