/*
 * Serializable holder for nested lists of nullable integers and a rotate flag, both defaulted.
 */
package com.cymezo.institute.model.bean.apiV2

import java.io.Serializable

data class PlaceParams(
        val params: List<List<Int?>>? = null,
        val is_rotate: Boolean = false
) : Serializable
