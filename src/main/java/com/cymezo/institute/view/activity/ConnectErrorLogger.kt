/*
 * Error consumer that only logs a fixed connection-error message and ignores the throwable.
 */
package com.cymezo.institute.view.activity

import com.cymezo.institute.util.ToastUtil
import io.reactivex.functions.Consumer

class ConnectErrorLogger : Consumer<Throwable> {
    companion object {
        /**
         * One shared instance, passed as an error handler.
         */
        val instance: ConnectErrorLogger = ConnectErrorLogger()
    }
    override fun accept(t: Throwable) {
        ToastUtil.log("服务器连接异常~~")
    }
}
