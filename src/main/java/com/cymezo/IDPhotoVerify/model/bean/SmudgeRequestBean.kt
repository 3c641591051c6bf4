package com.cymezo.IDPhotoVerify.model.bean

/**
 * Asks the backend to make the ID photo of a spec from an uploaded picture: ele_key is the picture
 * to use (with or without beauty, is_fair tells which), original_key the original upload.
 */
class SmudgeRequestBean {
    var spec_id: Int = 0
    var ele_key: String = ""
    var original_key: String = ""
    var is_fair: Boolean = false
}
