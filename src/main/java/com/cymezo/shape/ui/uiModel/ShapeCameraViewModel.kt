/*
 * Drives a shape-camera screen through ShapeHttpRepository and publishes each result in LiveData.
 * upImage asks for an upload address, stores its key in upKey, sends the image bytes to the
 * returned URL and reports the outcome in imageUpStatus. getShapeImage sends upKey, so it belongs
 * after a successful upload. Upload subscriptions are disposed when the ViewModel is cleared.
 */
package com.cymezo.shape.ui.uiModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cymezo.group.ui.uiModel.BaseViewModel
import com.cymezo.institute.model.bean.apiV2.LinkBean
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.util.getCacheExecutor
import com.cymezo.institute.util.subscribeOnNextConsumerAndErrorConsumer
import com.cymezo.institute.util.toRequestJson
import com.cymezo.shape.network.ShapeHttpRepository
import com.cymezo.shape.network.bean.RpShapeImage
import com.cymezo.shape.network.bean.RpShapeModels
import com.cymezo.shape.network.bean.RqShapeImage
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import kotlinx.coroutines.Job
import okhttp3.ResponseBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response

class ShapeCameraViewModel(private val shapeHttpRepository: ShapeHttpRepository) : BaseViewModel() {
    val link: MutableLiveData<LinkBean> by lazy { MutableLiveData<LinkBean>() }
    val shapeModels: MutableLiveData<RpShapeModels> by lazy { MutableLiveData<RpShapeModels>() }
    /**
     * Set by upImage from the upload-address response and sent by getShapeImage; it keeps its
     * initial value until an address request succeeds.
     */
    var upKey: String = ""
    val imageUpStatus: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val shapeImage: MutableLiveData<RpShapeImage> by lazy { MutableLiveData<RpShapeImage>() }
    private val upDisposables = CompositeDisposable()

    fun getLink(): Job = launch {
        link.value = shapeHttpRepository.getLink("photography_course")
    }

    fun getShapeImage(): Job = launch {
        shapeImage.value = shapeHttpRepository.getShapeImage(RqShapeImage().apply {
            key = upKey
            specId = 10001
        }.toRequestJson())
    }

    fun getShapeModels(): Job = launch {
        shapeModels.value = shapeHttpRepository.getShapeModels()
    }

    /**
     * The address request is awaited, but the upload result arrives later in the Rx consumers, so
     * the Job can finish before imageUpStatus is set.
     */
    fun upImage(byteArray: ByteArray): Job = launch({
        val requestUploadAddress = shapeHttpRepository.requestUploadAddress()
        if (requestUploadAddress.code != 200) {
            imageUpStatus.value = false
            ToastUtil.e("获取文件上传地址失败！")
            return@launch
        }
        // Stored before the upload starts, so upKey changes even when the upload then fails.
        upKey = requestUploadAddress.key

        val upload = shapeHttpRepository.upImageOSS(
            requestUploadAddress.url,
            byteArray.toRequestBody()
        )
        upDisposables.add(
            upload.subscribeOnNextConsumerAndErrorConsumer(
                getCacheExecutor(),
                Consumer<Response<ResponseBody>> {
                    // True only when the status is 200 and Retrofit reports success; a 404, for
                    // example, gives false.
                    imageUpStatus.value = it.code() == 200 && it.isSuccessful
                }, Consumer<Throwable> {
                    imageUpStatus.value = false
                    ToastUtil.e("图片上传出错，请重试！")
                }
            )
        )
    }, {
        // Any failure while requesting the address or uploading
        imageUpStatus.value = false
        ToastUtil.e("图片上传出错、请重试！")
    })

    override fun onCleared() {
        // Disposing stops pending uploads from writing to LiveData after the ViewModel is cleared.
        upDisposables.dispose()
        super.onCleared()
    }

    class ShapeCameraVMFactory(private val shapeHttpRepository: ShapeHttpRepository) :
        ViewModelProvider.NewInstanceFactory() {
        /**
         * modelClass is ignored, so the cast holds only when callers request ShapeCameraViewModel.
         */
        @Suppress("unchecked_cast")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            ShapeCameraViewModel(shapeHttpRepository) as T
    }
}
