package com.cymezo.group.network.bean

import com.cymezo.institute.model.bean.apiV2.BaseCode

/** Answer of GET OAuth2/organization_record/member_id/{id}: a member's own photo and its review state. */
class ResponseViewGroupPicturesIUploadedBean : BaseCode() {
    var photo_info: PhotoInfo? = null
    var share_code: String = ""
    var custom_params: CustomParamsSpec? = null
    var coupon_code: String? = null

    /** state 1 not reviewed, 2 passed, 3 returned. */
    class PhotoInfo {
        var url: String = ""
        var member_info: String = ""
        var state: Int = 0
    }
}
