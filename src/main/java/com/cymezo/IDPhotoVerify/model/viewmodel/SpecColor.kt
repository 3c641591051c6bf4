package com.cymezo.IDPhotoVerify.model.viewmodel

import java.io.Serializable

/**
 * One allowed background colour of a spec: a name and a top-to-bottom gradient (RGB as int).
 */
class SpecColor : Serializable {
    var color_name: String? = null
    var start_color: Int = 0
    var enc_color: Int = 0
}
