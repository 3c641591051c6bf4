/*
 * Fetches shape-edit data through ShapeHttpRepository and publishes it as LiveData. Each get
 * method runs its repository call inside BaseViewModel's launch block and assigns the result to
 * the matching LiveData, so observers see the latest fetch.
 */
package com.cymezo.shape.ui.uiModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cymezo.group.ui.uiModel.BaseViewModel
import com.cymezo.institute.util.toRequestJson
import com.cymezo.shape.network.ShapeHttpRepository
import com.cymezo.shape.network.bean.RpShapeBackground
import com.cymezo.shape.network.bean.RpShapeImage
import com.cymezo.shape.network.bean.RpShapeSpec
import com.cymezo.shape.network.bean.RqShapeImage

class ShapeEditViewModel(private val shapeHttpRepository: ShapeHttpRepository) : BaseViewModel() {

    /**
     * Created lazily on first access, so observers and the fetch methods share one instance.
     */
    val shapeSpec: MutableLiveData<RpShapeSpec> by lazy {
        MutableLiveData<RpShapeSpec>()
    }

    val shapeBackground: MutableLiveData<RpShapeBackground> by lazy {
        MutableLiveData<RpShapeBackground>()
    }

    val shapeImage: MutableLiveData<RpShapeImage> by lazy {
        MutableLiveData<RpShapeImage>()
    }

    fun getShapeBackground() = launch {
        shapeBackground.value = shapeHttpRepository.getShapeBackground()
    }

    /**
     * The key and specId go into an RqShapeImage, which is serialized with toRequestJson before
     * the repository call.
     */
    fun getShapeImage(key: String, specId: Int) = launch {
        val rqShapeImage = RqShapeImage().apply {
            this.key = key
            this.specId = specId
        }
        shapeImage.value = shapeHttpRepository.getShapeImage(rqShapeImage.toRequestJson())
    }

    fun getShapeSpec() = launch {
        shapeSpec.value = shapeHttpRepository.getShapeSpec()
    }

    /**
     * Passes the repository into the constructor, because the no-argument NewInstanceFactory
     * cannot supply constructor arguments.
     */
    class ShapeEditVMFactory(private val shapeHttpRepository: ShapeHttpRepository) :
        ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            // modelClass is not checked, so this factory is only for ShapeEditViewModel.
            return ShapeEditViewModel(shapeHttpRepository) as T
        }
    }
}
