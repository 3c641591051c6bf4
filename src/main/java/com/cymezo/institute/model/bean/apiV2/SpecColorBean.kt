package com.cymezo.institute.model.bean.apiV2

import java.io.Serializable

/**
 * A background colour: start_color and enc_color are ARGB ints (equal for a plain colour, different
 * for a gradient); index is the colour's number on the server.
 */
data class SpecColorBean(
        var start_color: Int = 0,
        var enc_color: Int = 0,
        var index: Int = 0
) : Serializable
