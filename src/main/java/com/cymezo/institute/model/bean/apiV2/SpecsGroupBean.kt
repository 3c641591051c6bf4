/*
 * Holds the server's grouped spec list. The server fields are val, while isSelected and SpecInfo's
 * group_pic_url are var, so the app can mark a selection or copy the group picture onto a spec
 * after parsing.
 */
package com.cymezo.institute.model.bean.apiV2

import java.io.Serializable

/**
 * Specs sorted into groups (passport, visa, exams...), each group with its picture.
 */
class SpecsGroupBean(
        val result: List<SpecsGroup>? = null
) : BaseCode(), Serializable {
    class SpecsGroup(
            val group_name: String? = null,
            val group_pic_url: String? = null,
            val specs_info: List<SpecInfo>? = null,
            var isSelected: Boolean = false
    ) : Serializable

    /**
     * The size lists default to empty; file_size may be null or hold null entries.
     */
    class SpecInfo(
            val spec_id: Int = 0,
            val spec_name: String? = null,
            val px_size: List<String> = emptyList(),
            val mm_size: List<String> = emptyList(),
            val ppi: Int = 0,
            val file_size: List<String?>? = null,
            var isSelected: Boolean = false,
            var group_pic_url: String? = null
    ) : Serializable
}
