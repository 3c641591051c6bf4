/*
 * Error consumer that shows a fixed connection-error message as an error toast and ignores the
 * throwable.
 */
package com.cymezo.institute.view.activity

import com.cymezo.institute.util.ToastUtil
import io.reactivex.functions.Consumer

class ConnectErrorToaster : Consumer<Throwable> {
    companion object {
        /**
         * One shared instance, reused as the error handler.
         */
        val instance: ConnectErrorToaster = ConnectErrorToaster()
    }

    override fun accept(t: Throwable) {
        ToastUtil.showError("服务器连接异常~~")
    }
}
