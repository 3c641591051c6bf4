package com.cymezo.IDPhotoVerify.model.bean

import java.io.Serializable

/**
 * A photo spec (passport, one-inch ...). Sizes and limits come as text; file sizes in bytes;
 * background_color is a JSON array of SpecColor. The other fields are the requirement texts that
 * SpecWeight lists ("&" = a requirement without detail text).
 */
class Spec : Serializable {
    var spec_id: String? = null
    var name: String? = null
    var width_px: String? = null
    var height_px: String? = null
    var width_mm: String? = null
    var height_mm: String? = null
    var size_options: String? = null
    var ppi: String? = null
    var photo_format: String? = null
    var file_size_max: String? = null
    var file_size_min: String? = null
    var background_color: String? = null

    var facial_pose: String? = null
    var facial_shelter: String? = null
    var face_center: String? = null
    var head_length: String? = null
    var head_occupy: String? = null
    var facial_width: String? = null
    var hairline_top: String? = null
    var eye_space: String? = null
    var eyes_center_left: String? = null
    var eyes_space_bottom: String? = null
    var left_right_empty: String? = null
    var eyes_close: String? = null
    var eyes_nature: String? = null
    var sight_line: String? = null
    var mouse_nature: String? = null
    var glasses: String? = null
    var glasses_glare: String? = null
    var face_unbalance: String? = null
    var face_expression: String? = null
    var shoulder_equal: String? = null
    var shoulder_occupy: String? = null
    var clothes_similar: String? = null
    var bg_shadow: String? = null
    var face_color: String? = null
    var face_blur: String? = null
    var face_noise: String? = null
    var face_over_kbt: String? = null
}
