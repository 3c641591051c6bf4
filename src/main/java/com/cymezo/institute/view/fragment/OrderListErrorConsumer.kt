/*
 * Shared RxJava error handler for order list loading; it ignores the throwable and shows a fixed
 * toast.
 */
package com.cymezo.institute.view.fragment

import com.cymezo.institute.util.ToastUtil
import io.reactivex.functions.Consumer

object OrderListErrorConsumer : Consumer<Throwable>{
    override fun accept(e: Throwable) {
        ToastUtil.showError("获取电子照信息失败")
    }
}
