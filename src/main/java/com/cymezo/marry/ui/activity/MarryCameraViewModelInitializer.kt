/*
 * Lazy-initializer function that fetches MarryCameraViewModel from a ViewModelProvider scoped to
 * the activity, so repeated calls for one activity return the same instance.
 */
package com.cymezo.marry.ui.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cymezo.marry.ui.model.MarryCameraViewModel

class MarryCameraViewModelInitializer(private val activity: ComponentActivity) :
    () -> ViewModel {
    override fun invoke(): ViewModel {
        val provider = ViewModelProvider(activity)
        return provider.get(MarryCameraViewModel::class.java)
    }
}
