/*
 * Yields the step-two community creation view model as a function object, resolving it through the
 * activity's ViewModelProvider.
 */
package com.cymezo.group.ui.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cymezo.group.ui.uiModel.CommunityCreateStep02ViewModel

/**
 * Supplies the [CommunityCreateStep02ViewModel] scoped to the given activity.
 */
class CreateStep2ViewModelLazy(private val activity: ComponentActivity) : () -> ViewModel {

    /**
     * Each call returns the instance cached in the activity's ViewModelStore, which outlives
     * configuration changes.
     */
    override fun invoke(): ViewModel {
        return ViewModelProvider(activity)
            .get(CommunityCreateStep02ViewModel::class.java)
    }
}
