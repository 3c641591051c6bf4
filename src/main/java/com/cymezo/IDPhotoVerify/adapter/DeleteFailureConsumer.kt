/*
 * Logs a fixed order-deletion-failed toast for any error, ignoring the throwable.
 */
package com.cymezo.IDPhotoVerify.adapter

import com.cymezo.IDPhotoVerify.util.LogUtil
import io.reactivex.functions.Consumer

object DeleteFailureConsumer : Consumer<Throwable?> { //consumer删除失败
    override fun accept(t: Throwable?) {
        LogUtil.toast("订单删除失败，请稍后再试")

    }
}
