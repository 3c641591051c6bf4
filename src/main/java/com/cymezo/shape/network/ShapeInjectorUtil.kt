/*
 * Creates the shape camera, edit and save view models through ViewModelProvider. Each factory
 * receives the instance from ShapeHttpRepository.getInstance(). The provider reuses an instance
 * already held in the owner's store, so the factory only builds a view model when none exists
 * there.
 */
package com.cymezo.shape.network

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.cymezo.shape.ui.uiModel.ShapeCameraViewModel
import com.cymezo.shape.ui.uiModel.ShapeEditViewModel
import com.cymezo.shape.ui.uiModel.ShapeSaveViewModel

object ShapeInjectorUtil {

    /**
     * Despite the name, this returns the view model itself, scoped to the given owner, not a
     * factory.
     */
    fun getShapeCameraVMFactory(owner: ViewModelStoreOwner): ShapeCameraViewModel =
        ViewModelProvider(
            owner,
            ShapeCameraViewModel.ShapeCameraVMFactory(ShapeHttpRepository.getInstance())
        ).get(ShapeCameraViewModel::class.java)

    fun getShapeEditVMFactory(owner: ViewModelStoreOwner): ShapeEditViewModel =
        ViewModelProvider(
            owner,
            ShapeEditViewModel.ShapeEditVMFactory(ShapeHttpRepository.getInstance())
        ).get(ShapeEditViewModel::class.java)

    fun getShapeSaveVMFactory(owner: ViewModelStoreOwner): ShapeSaveViewModel =
        ViewModelProvider(
            owner,
            ShapeSaveViewModel.ShapeSaveVMFactory(ShapeHttpRepository.getInstance())
        ).get(ShapeSaveViewModel::class.java)

}
