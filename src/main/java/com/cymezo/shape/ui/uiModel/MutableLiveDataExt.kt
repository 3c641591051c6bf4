package com.cymezo.shape.ui.uiModel

import androidx.annotation.NonNull
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.cymezo.institute.model.bean.apiV2.BaseCode
import com.cymezo.institute.model.bean.apiV2.handling
import com.cymezo.institute.util.ToastUtil

/**
 * T is bounded by BaseCode so each emitted value can use its handling extension.
 */
class MutableLiveDataExt<T : BaseCode> : MutableLiveData<T>() {
    // On success the value goes to yes; otherwise its error is shown and no is called
    inline fun handling(@NonNull owner: LifecycleOwner, crossinline yes: (T) -> Unit, crossinline no: () -> Unit) {
        // Each call adds another observer tied to the owner's lifecycle, so calling it twice runs
        // both callbacks.
        observe(owner, Observer {
            it.handling({
                yes(it)
            }, {
                // On the failure branch, a null error throws here and no is never called.
                ToastUtil.showToast(it.error!!)
                no()
            })
        })
    }
}
