package com.cymezo.shape.network.bean

/**
 * Order the portrait of upload [key] in spec [specId] on background [backNumber] (-1 = every background),
 * with the extra photos of [extraPhotoKey] (their specs).
 */
class RqShapeSerialNumber {
    var key: String = ""
    var specId: Int = 0
    var backNumber: Int = 0
    var extraPhotoKey: MutableList<ExtraPhotoKey> = mutableListOf()

    class ExtraPhotoKey {
        var specId: Int = 0
    }
}
