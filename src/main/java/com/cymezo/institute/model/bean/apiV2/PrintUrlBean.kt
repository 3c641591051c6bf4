package com.cymezo.institute.model.bean.apiV2

import java.io.Serializable

/**
 * What the print page gets when clothes were changed: the plain and the formal-wear print image.
 */
class PrintUrlBean : Serializable {
    var origin: ImageBean? = null
    var formal: ImageBean? = null

    class ImageBean : Serializable {
        var imageUrl: String? = null
        var serialNumber: String? = null
    }
}
