package com.cymezo.group.network.bean

import com.cymezo.institute.model.bean.apiV2.PlaceParams
import com.cymezo.institute.model.bean.apiV2.SpecColorBean
import java.io.Serializable

/**
 * The photo spec a group collects: a preset spec copied from the spec list, or a custom one.
 * file_size is [min, max] in bytes (as strings, "0" = no limit), mm_size and custom_size are
 * [width, height] in mm and px, background_color the colours the photo may have.
 */
class CustomParamsSpec : Serializable {
    var spec_name: String? = null
    var file_size: List<String?>? = null
    var mm_size: List<Int>? = null
    var dpi: Int = 300
    var photo_format: String? = null
    var custom_size: List<Int>? = null
    var background_color: List<SpecColorBean>? = null
    var ratios: List<Double>? = null
    var place_params: PlaceParams? = null
}
