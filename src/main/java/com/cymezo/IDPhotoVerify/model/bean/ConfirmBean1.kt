package com.cymezo.IDPhotoVerify.model.bean

import com.cymezo.IDPhotoVerify.model.bean.base.BaseBean

/** Confirmation of a payment. */
class ConfirmBean1 : BaseBean()
