package com.cymezo.institute.model.bean.apiV2

/**
 * Hot search words.
 */
class HotSpecsBean(
        val result: List<String>? = null
) : BaseCode()

/**
 * Hot specs shown on the home tab.
 */
class HotSpecBean(
        val result: List<SpecInfoBean>? = null
) : BaseCode()
