package com.cymezo.group.ui.uiModel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Base of the group, shape and marry view models: runs a block in viewModelScope (main thread) and
 * turns a failure into a message on [error], or hands it to the caller's own error block.
 */
open class BaseViewModel : ViewModel() {

    val tag: String = javaClass.simpleName

    /** The last failure message, for the screen to show. */
    val error: MutableLiveData<String> by lazy { MutableLiveData<String>() }

    /** Runs block; a failure is logged and posted to [error]. */
    fun launch(block: suspend CoroutineScope.() -> Unit): Job = launch(block = block, error = {
        Log.e(tag, "request failed", it)
        this.error.value = "网络异常，请稍后重试"
    })

    /** Runs block; a failure goes to error alone. */
    fun launch(block: suspend CoroutineScope.() -> Unit, error: suspend (Throwable) -> Unit): Job =
        viewModelScope.launch {
            try {
                block()
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                error(t)
            }
        }
}
