package com.cymezo.institute.model.bean.apiV2

import com.cymezo.group.network.bean.CustomParamsSpec
import java.io.Serializable

/**
 * One shared FairLevel built from its no-argument defaults; every reference gets this same object.
 */
val emptyFairLevel = FairLevel()

/**
 * The beauty levels are the nested ManufactureRequestBean.FairLevel; callers name it by both names.
 */
typealias FairLevel = ManufactureRequestBean.FairLevel

/**
 * Body of a manufacture task: the uploaded photo key, the spec (or custom params with spec_id -4),
 * beauty levels, clothes ids ("-1" = none) and whether the server scales to the spec size.
 * Fields are plain JVM fields, so both `bean.key = ..` and the Java-style `setKey(..)` work.
 */
class ManufactureRequestBean : Serializable {
    @JvmField var key: String? = null
    @JvmField var fair_level: FairLevel? = null
    @JvmField var need_resize: Boolean = false
    @JvmField var list_clothes_id: List<String>? = null
    @JvmField var spec_id: Int? = null
    @JvmField var custom_params: CustomParamsSpec? = null

    fun setKey(key: String?) { this.key = key }
    fun setFair_level(fair_level: FairLevel?) { this.fair_level = fair_level }
    fun setNeed_resize(need_resize: Boolean) { this.need_resize = need_resize }
    fun setList_clothes_id(list_clothes_id: List<String>?) { this.list_clothes_id = list_clothes_id }
    fun setSpec_id(spec_id: Int?) { this.spec_id = spec_id }
    fun setCustom_params(custom_params: CustomParamsSpec?) { this.custom_params = custom_params }

    /**
     * Beauty levels, each 0..100: eye enlarging (left, right), mouth, skin whitening, skin
     * smoothing, eye brightening and face lifting.
     */
    data class FairLevel(
            var leyelarge: Int = 0,
            var reyelarge: Int = 0,
            var mouthlarge: Int = 0,
            var skinwhite: Int = 0,
            var skinsoft: Int = 0,
            var coseye: Int = 0,
            var facelift: Int = 0
    ) : Serializable {
        /**
         * The same levels as the native beauty library's type (doubles).
         */
        fun toJniBean(): com.braviro.FairLevel = com.braviro.FairLevel(
                leyelarge.toDouble(), reyelarge.toDouble(), mouthlarge.toDouble(),
                skinwhite.toDouble(), skinsoft.toDouble(), coseye.toDouble(), facelift.toDouble()
        )
    }
}
