/*
 * When invoked, shows a toast reporting an order-creation failure, followed by the response's
 * error text.
 */
package com.cymezo.shape.ui.activity

import com.cymezo.institute.util.ToastUtil
import com.cymezo.shape.network.bean.RpShapeSerialNumber

internal class ShapeSaveErrorAction(private val number: RpShapeSerialNumber) : () -> Unit {
    override fun invoke() {
        ToastUtil.instance.show("生成订单异常！：" + number.error)
    }
}
