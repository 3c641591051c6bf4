package com.cymezo.institute.model.bean.apiV2

import java.io.Serializable

/**
 * The photo spec top-level name used by callers that build custom params.
 */
typealias PhotoParams = SpecInfoBean.PhotoParams

/**
 * A photo spec as the server lists it (hot specs, search results, spec detail), or a custom one
 * made in the app (isCustom).
 */
class SpecInfoBean() : Serializable {
    var photo_params: PhotoParams? = null
    var isCustom: Boolean = false
    /** ticked in a pick list */
    var isCheck: Boolean = false

    constructor(isCustom: Boolean, params: PhotoParams) : this() {
        this.isCustom = isCustom
        this.photo_params = params
    }

    /**
     * The spec's sizes: px_size [width, height] in pixels, mm_size [width, height] in mm,
     * file_size [min, max] in bytes (either may be null), the format ("jpg"), ppi, whether it
     * can be printed, where the face lies, its background colours and face ratios.
     */
    class PhotoParams : Serializable {
        var spec_id: Int = 0
        var spec_name: String? = null
        var px_size: List<String> = emptyList()
        var mm_size: List<String>? = null
        var file_size: List<String?>? = null
        var format: String? = null
        var ppi: Int = 0
        @JvmField var is_print: Boolean = false
        var place_params: PlaceParams? = null
        var background_color: List<SpecColorBean>? = null
        var ratios: List<Double>? = null

        fun is_print(): Boolean = is_print
    }
}
