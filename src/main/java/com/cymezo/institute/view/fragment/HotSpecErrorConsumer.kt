/*
 * Shared RxJava error handler for hot spec loading; it ignores the throwable and shows a fixed
 * toast.
 */
package com.cymezo.institute.view.fragment

import com.cymezo.institute.util.ToastUtil
import io.reactivex.functions.Consumer

object HotSpecErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        ToastUtil.showError("网络异常，热门规格未能成功加载")
    }
}
