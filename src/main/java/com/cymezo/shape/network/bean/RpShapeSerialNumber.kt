package com.cymezo.shape.network.bean

import com.cymezo.institute.model.bean.apiV2.BaseCode

/** The serial number of a portrait e-photo order, to be paid. */
class RpShapeSerialNumber(val result: Result? = null) : BaseCode() {
    class Result(val serial_number: String = "")
}
