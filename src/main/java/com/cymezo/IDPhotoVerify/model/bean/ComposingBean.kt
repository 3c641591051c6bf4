package com.cymezo.IDPhotoVerify.model.bean

import com.cymezo.IDPhotoVerify.model.bean.base.BaseBean

/** Answer to a print order's delivery address. */
class ComposingBean : BaseBean()
