/*
 * Holds the per-item verdicts of a photo check. Being Serializable, it can travel inside
 * CheckResultBean or UploadResultBean through an Intent.
 */
package com.cymezo.IDPhotoVerify.model

import java.io.Serializable

/**
 * Per-item verdicts of a compliance check (1 = passed, 0 = failed, null = not checked).
 */
class CheckResult : Serializable {
    /**
     * These are the sheet-level items, matching Spec's size fields, file size limits,
     * background_color, ppi and photo_format.
     */
    var px_and_mm: Int? = null
    var file_size: Int? = null
    var background_color: Int? = null
    var ppi: Int? = null
    var photo_format: Int? = null

    /**
     * Each face and pose field has the same name as the Spec field whose requirement text it
     * judges.
     */
    var eyes_center_left: Int? = null
    var left_right_empty: Int? = null
    var eye_space: Int? = null
    var hairline_top: Int? = null
    var eyes_space_bottom: Int? = null
    var glasses_glare: Int? = null
    var glasses: Int? = null
    var shoulder_occupy: Int? = null
    var head_occupy: Int? = null
    var clothes_similar: Int? = null
    var shoulder_equal: Int? = null
    var head_length: Int? = null
    var sight_line: Int? = null
    var face_color: Int? = null
    var face_over_kbt: Int? = null
    var facial_pose: Int? = null
    var face_unbalance: Int? = null
    var facial_shelter: Int? = null
    var facial_width: Int? = null
    var face_noise: Int? = null
    var face_blur: Int? = null
    var face_expression: Int? = null
    var face_center: Int? = null
    var bg_shadow: Int? = null
    var eyes_close: Int? = null
    var eyes_nature: Int? = null
    var mouse_nature: Int? = null
}
