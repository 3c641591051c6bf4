package com.cymezo.institute.model.bean.apiV2

import java.io.Serializable

/**
 * One spec by id, with where the camera guide frame lies for it.
 */
class SearchSpecIdBean(
        val result: SpecInfoBean? = null,
        val crop_information: CropInformation? = null
) : BaseCode(), Serializable {
    /**
     * The spec's aspect and the face placement inside it: head top and chin lines as fractions of
     * the photo height, and the face width as a fraction of the photo width.
     */
    data class CropInformation(
            val px_size: List<Int>? = null,
            val head_top: Double = 0.0,
            val chin: Double = 0.0,
            val face_width: Double = 0.0
    ) : Serializable
}
