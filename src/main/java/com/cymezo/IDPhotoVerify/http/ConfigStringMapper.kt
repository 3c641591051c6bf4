package com.cymezo.IDPhotoVerify.http

import com.cymezo.institute.IDApplication
import com.umeng.onlineconfig.OnlineConfigAgent
import io.reactivex.functions.Function

// Maps an emitted config key to its Umeng online config value, or "" if none.
object ConfigStringMapper : Function<Any?, String> {
    @Throws(Exception::class)
    override fun apply(t: Any): String {
        // A null or non-String item fails the cast and is emitted as an error.
        return OnlineConfigAgent.getInstance().getConfigParams(IDApplication.appContext.get(), t as String) ?: ""
    }
}
