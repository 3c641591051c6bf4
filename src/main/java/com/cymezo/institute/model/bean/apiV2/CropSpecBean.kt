/*
 * Gson fills CropData entries from the spec list, using the Kotlin defaults for any missing keys.
 */
package com.cymezo.institute.model.bean.apiV2

import java.io.Serializable

/**
 * Specs offered by the crop tool.
 */
class CropSpecBean(
        val data: List<CropData>? = null
) : BaseCode() {
    class CropData(
            val name: String? = null,
            val px_size: List<String> = emptyList(),
            val mm_size: List<String> = emptyList(),
            val file_size: List<String?>? = null,
            val ppi: Int = 0,
            val url: String? = null,
            val place_params: PlaceParams? = null,
            val spec_id: Int = 0,
            @JvmField val is_print: Boolean = false,
            var isSelected: Boolean = false
    ) : Serializable {
        fun is_print(): Boolean = is_print
    }
}
