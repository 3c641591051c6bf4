/*
 * Provides one shared zero-argument factory that builds an empty MutableLiveData for
 * ResponseWechatLoginBean values.
 */
package com.cymezo.group.ui.uiModel

import androidx.lifecycle.MutableLiveData
import com.cymezo.group.network.bean.ResponseWechatLoginBean
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * The 0 passed to Lambda is its arity, matching Function0's no-argument invoke.
 */
internal class WechatLoginLiveDataInitializer private constructor() :
        Lambda<MutableLiveData<ResponseWechatLoginBean>>(0), Function0<MutableLiveData<ResponseWechatLoginBean>> {

    companion object {
        @JvmField
        val instance = WechatLoginLiveDataInitializer()
    }

    override fun invoke(): MutableLiveData<ResponseWechatLoginBean> {
        // Each call makes a new, unset holder, so callers never share observers or values.
        return MutableLiveData()
    }
}
