/*
 * Error consumer for the price request: any throwable only shows an info toast, and AppConfig is
 * left unchanged.
 */
package com.cymezo.institute.view.activity

import com.cymezo.institute.util.ToastUtil
import io.reactivex.functions.Consumer

internal object PriceErrorHandler : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        ToastUtil.instance.showInfo("缓存服务器价格出错!! 使用默认的本地价格")
    }
}
