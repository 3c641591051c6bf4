/*
 * Fetches three kinds of shape data from ShapeHttpRepository and publishes each result in its own
 * LiveData for observers. Each public method fills a request bean, serializes it with
 * toRequestJson, calls the repository inside launch, and assigns the response to the matching
 * LiveData. Repeated calls overwrite the previous value, so observers see whichever response was
 * assigned last. The nested factory passes the repository in when ViewModelProvider creates the
 * ViewModel.
 */
package com.cymezo.shape.ui.uiModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.cymezo.group.ui.uiModel.BaseViewModel
import com.cymezo.institute.util.toRequestJson
import com.cymezo.shape.network.ShapeHttpRepository
import com.cymezo.shape.network.bean.RpHeadPhoto
import com.cymezo.shape.network.bean.RpShapeImage
import com.cymezo.shape.network.bean.RpShapeSerialNumber
import com.cymezo.shape.network.bean.RqHeadPhoto
import com.cymezo.shape.network.bean.RqShapeImage
import com.cymezo.shape.network.bean.RqShapeSerialNumber

class ShapeSaveViewModel(private val shapeHttpRepository: ShapeHttpRepository) : BaseViewModel() {

    /**
     * Each holder is created on first access, and each response type has its own holder, so
     * observing one call never delivers another call's result.
     */
    val shapeImage: MutableLiveData<RpShapeImage> by lazy {
        MutableLiveData<RpShapeImage>()
    }

    val headPhoto: MutableLiveData<RpHeadPhoto> by lazy {
        MutableLiveData<RpHeadPhoto>()
    }

    val shapeSerialNumber: MutableLiveData<RpShapeSerialNumber> by lazy {
        MutableLiveData<RpShapeSerialNumber>()
    }

    fun getHeadPhoto(
        key: String,
        referSpecId: Int
    ) = launch {
        headPhoto.value = shapeHttpRepository.getHeadPhoto(
            RqHeadPhoto().also {
                it.key = key
                // This spec id is fixed regardless of the arguments; only key and referSpecId come
                // from the caller.
                it.specId = 10005
                it.referSpecId = referSpecId
            }.toRequestJson()
        )
    }

    fun getShapeImage(
        key: String,
        specId: Int
    ) = launch {
        shapeImage.value = shapeHttpRepository.getShapeImage(
            RqShapeImage().also {
                it.key = key
                it.specId = specId
            }.toRequestJson()
        )
    }

    fun getShapeSerialNumber(key: String, specId: Int, backNumber: Int) = launch {
        shapeSerialNumber.value = shapeHttpRepository.getShapeSerialNumber(
            RqShapeSerialNumber().also {
                it.key = key
                it.specId = specId
                it.backNumber = backNumber
                // Exactly one extra photo key entry is sent, using the same fixed spec id that
                // getHeadPhoto uses.
                it.extraPhotoKey = mutableListOf(
                    RqShapeSerialNumber.ExtraPhotoKey().apply {
                        this.specId = 10005
                    }
                )
            }.toRequestJson()
        )
    }

    class ShapeSaveVMFactory(private val shapeHttpRepository: ShapeHttpRepository) :
        ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            // Whatever modelClass is requested, a ShapeSaveViewModel is returned through an
            // unchecked cast.
            return ShapeSaveViewModel(shapeHttpRepository) as T
        }
    }
}
