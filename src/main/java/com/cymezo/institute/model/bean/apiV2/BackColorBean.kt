package com.cymezo.institute.model.bean.apiV2

/**
 * All background colours the server can fill (GET background_color).
 */
class BackColorBean(
        val colors: List<SpecColorBean>? = null
) : BaseCode()
