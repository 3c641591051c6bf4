package com.cymezo.IDPhotoVerify.model.bean

import java.io.Serializable

/** An order made from own photos (background or crop tools): its files and fee. */
class Result : Serializable {
    var order_id: String? = null
    var serial_number: String? = null
    var fee: Float = 0f
    var file_name_list: List<String>? = null
    var size: List<Int>? = null
}
