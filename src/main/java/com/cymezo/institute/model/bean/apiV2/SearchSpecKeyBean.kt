package com.cymezo.institute.model.bean.apiV2

/**
 * Specs found for a keyword.
 */
class SearchSpecKeyBean(
        val result: List<SpecInfoBean>? = null
) : BaseCode()
