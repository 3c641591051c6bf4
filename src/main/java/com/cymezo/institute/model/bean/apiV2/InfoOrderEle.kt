package com.cymezo.institute.model.bean.apiV2

import com.cymezo.shape.network.bean.ShapeBackgroundBean
import java.io.Serializable

/**
 * An e-photo order: ids, the spec, the photo urls (one per background), print layout urls, extra
 * photos (e.g. the high-definition original), paid state (order_state), fee and its composition
 * (cents), creation time (seconds) and the code to fetch the photos.
 */
class InfoOrderEle(
        val order_id: String = "",
        val spec_id: Int? = null,
        val spec_name: String? = null,
        val url: ArrayList<String> = arrayListOf(),
        val url_print: List<String>? = null,
        val url_extra: List<UrlExtra>? = null,
        val order_state: Boolean = false,
        val is_print: Boolean = false,
        val is_fair: Boolean = false,
        val back_number: Int = 0,
        val serial_number: String = "",
        val extraction_code: String? = null,
        val fee: Int = 0,
        val create_time: Long = 0,
        val px_size: List<String>? = null,
        val mm_size: List<String>? = null,
        val spec_add_params: SpecAddParams? = null,
        val composition: Composition? = null
) : Serializable {
    /**
     * Photos made besides the spec's own, by name, with their urls, pixel size and file size (bytes).
     */
    class UrlExtra(
            val name: String = "",
            val urls: List<String>? = null,
            val px_size: List<Double> = emptyList(),
            val file_size: Long = 0
    ) : Serializable

    /**
     * What the order added to the spec: background colours or (portrait orders) background
     * pictures, and a note.
     */
    class SpecAddParams(
            val background_color: List<SpecColorBean>? = null,
            val background_img: List<ShapeBackgroundBean>? = null,
            val exp: String? = null
    ) : Serializable

    /**
     * The fee's parts: the base price and the added items, each with its note and price.
     */
    class Composition(
            val basic_price: Int = 0,
            val additional_composition: List<Item> = emptyList()
    ) : Serializable {
        class Item(
                val exp: String? = null,
                val price: Int = 0
        ) : Serializable
    }
}

/**
 * One order's details.
 */
class OrderInfoEleBean(
        val result: InfoOrderEle? = null
) : BaseCode()

/**
 * The user's e-photo orders, newest first.
 */
class EleOrderListBean(
        val order_list_final_ordered: List<InfoOrderEle>? = null
) : BaseCode()
