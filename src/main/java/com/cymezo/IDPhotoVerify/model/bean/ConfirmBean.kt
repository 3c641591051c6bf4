package com.cymezo.IDPhotoVerify.model.bean

import com.cymezo.IDPhotoVerify.model.bean.base.BaseBean

/** Confirmation of a merged print order: the print orders it paid. */
class ConfirmBean : BaseBean() {
    var print_order_id_list: List<String>? = null
}
