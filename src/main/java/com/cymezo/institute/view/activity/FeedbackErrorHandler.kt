/*
 * Shared RxJava error consumer for feedback uploads: whatever the throwable, it only shows a fixed
 * error toast.
 */
package com.cymezo.institute.view.activity

import com.cymezo.institute.util.ToastUtil
import io.reactivex.functions.Consumer

internal object FeedbackErrorHandler : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        ToastUtil.instance.showError("发送反馈失败， 请稍后重试~")
    }
}
