/*
 * Yields the community guide page view model as a function object, resolving it through the
 * activity's ViewModelProvider.
 */
package com.cymezo.group.ui.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cymezo.group.ui.uiModel.CommunityGuidePageViewModel

/**
 * Supplies the [CommunityGuidePageViewModel] scoped to the given activity.
 */
class GuideViewModelLazy(private val activity: ComponentActivity) : () -> ViewModel {

    /**
     * Each call returns the instance cached in the activity's ViewModelStore, which outlives
     * configuration changes.
     */
    override fun invoke(): ViewModel {
        return ViewModelProvider(activity)
            .get(CommunityGuidePageViewModel::class.java)
    }
}
