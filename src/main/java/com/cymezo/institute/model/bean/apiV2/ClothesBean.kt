package com.cymezo.institute.model.bean.apiV2

import java.io.Serializable

/**
 * Clothes groups for changing clothes (older form, handed to ManufactureClothesFragment).
 */
class ClothesBean(
        val data: List<ClothesData>? = null
) : BaseCode(), Serializable {
    class ClothesData(
            val group_name: String? = null,
            val value: List<ValueData>? = null,
            var isSelected: Boolean = false
    ) : Serializable

    class ValueData(
            val url: String? = null,
            val clothes_key: String = "",
            var isSelected: Boolean = false
    ) : Serializable
}

/**
 * One clothes group (name and its clothes), as fetched by HttpService.fetchClothes.
 */
class ClothesData(
        val group_name: String? = null,
        val value: List<ValueData>? = null
) : Serializable {
    class ValueData(
            val url: String? = null,
            val clothes_key: String = ""
    ) : Serializable
}

/**
 * Answer of HttpService.fetchClothes.
 */
class ClothesListBean(
        val data: List<ClothesData>? = null
) : BaseCode()
