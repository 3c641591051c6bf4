/*
 * Yields the activity-scoped UpImageViewModel as a function object, resolved through
 * ViewModelProvider.
 */
package com.cymezo.group.ui.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cymezo.group.ui.uiModel.UpImageViewModel

/**
 * Supplies the [UpImageViewModel] scoped to the given activity.
 */
class GuideUpImageViewModelLazy(private val activity: ComponentActivity) : () -> ViewModel {

    /**
     * Each call returns the instance cached in the activity's ViewModelStore, so state survives
     * configuration changes.
     */
    override fun invoke(): ViewModel {
        return ViewModelProvider(activity)
            .get(UpImageViewModel::class.java)
    }
}
