package com.cymezo.institute.model.bean.apiV2

import java.io.Serializable

/**
 * Compliance check of an uploaded photo against a spec. check is true when every item passed.
 */
class CheckBean(
        val check: Boolean = false,
        val photo_check: PhotoCheckBean? = null,
        val spec_result: List<SpecResult>? = null
) : BaseCode(), Serializable

/**
 * The photo's own properties compared with the spec: pixel and print size, format, file size.
 */
data class PhotoCheckBean(
        val px_and_mm: Boolean = false,
        val photo_format: Boolean = false,
        val file_size: Boolean? = null
) : Serializable

/**
 * One checked item: its name, what the spec asks, what the photo has, and whether it passed.
 */
data class SpecResult(
        val name: String? = null,
        val standard: String? = null,
        val value: String? = null,
        val pass: Boolean = false
) : Serializable
