/*
 * Supplies CropPhotoViewModel as a function object; each invoke asks an activity-scoped
 * ViewModelProvider, so repeat calls return the same instance.
 */
package com.cymezo.institute.view.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

import com.cymezo.institute.view.model.CropPhotoViewModel

class CropPhotoViewModelProvider(private val activity: ComponentActivity) : () -> CropPhotoViewModel {
    override fun invoke(): CropPhotoViewModel {
        return ViewModelProvider(activity).get(CropPhotoViewModel::class.java)
    }
}
