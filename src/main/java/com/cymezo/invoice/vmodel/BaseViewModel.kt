package com.cymezo.invoice.vmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Runs the invoice calls on the main scope; a failed call posts its message to [error]. */
open class BaseViewModel : ViewModel() {
    val error = MutableLiveData<String?>()

    fun launch(block: suspend CoroutineScope.() -> Unit): Job = viewModelScope.launch {
        try {
            block()
        } catch (e: Exception) {
            error.value = e.message ?: e.toString()
        }
    }
}
