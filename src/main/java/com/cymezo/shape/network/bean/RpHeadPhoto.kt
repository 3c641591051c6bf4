package com.cymezo.shape.network.bean

import com.cymezo.institute.model.bean.apiV2.BaseCode

/** A head photo cut to a spec from an upload (posePic = its url). */
class RpHeadPhoto(val result: Result? = null) : BaseCode() {
    class Result(val posePic: String = "")
}
