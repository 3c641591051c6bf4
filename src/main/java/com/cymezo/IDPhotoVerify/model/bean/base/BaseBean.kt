package com.cymezo.IDPhotoVerify.model.bean.base

import java.io.Serializable

/**
 * Common part of the backend's answers: a result code ("200" = ok).
 */
open class BaseBean : Serializable {
    var code: String? = null
}
