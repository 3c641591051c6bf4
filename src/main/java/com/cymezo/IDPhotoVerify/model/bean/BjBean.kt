/*
 * Data bean that extends BaseBean and carries a single mutable Result.
 */
package com.cymezo.IDPhotoVerify.model.bean

import com.cymezo.IDPhotoVerify.model.bean.base.BaseBean

data class BjBean(var result: Result) : BaseBean()
