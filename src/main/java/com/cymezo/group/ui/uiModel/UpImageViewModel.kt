/*
 * Uploads image bytes in two steps: it first asks the API service for an upload target, which
 * returns a key and a URL, and then sends the bytes to that URL through the OSS service. The
 * outcome is posted as true or false on imageUpStatus, and the second request's subscription is
 * held in disposables until the view model is cleared.
 */
package com.cymezo.group.ui.uiModel

import androidx.lifecycle.MutableLiveData
import com.cymezo.institute.http.HttpServiceProvider
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.util.cacheExecutor
import com.cymezo.institute.util.subscribeOnNextConsumerAndErrorConsumer
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Job
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.await

class UpImageViewModel : BaseViewModel() {
    val imageUpStatus by lazy {
        MutableLiveData<Boolean>()
    }
    /**
     * Set only after the first request returns code 200 and before the bytes are sent, so it may
     * hold a key whose upload then fails.
     */
    var upKey = ""
    private val disposables = CompositeDisposable()

    /**
     * 上传图片至 云端
     */
    fun upImage(byteArray: ByteArray): Job = launch({
        HttpServiceProvider.apiService().upOriginOSS().await().apply {
            // A non-200 code posts false and ends the block; no bytes are sent.
            if (this.code != 200) {
                imageUpStatus.value = false
                return@launch
            }
            upKey = this.key

            val fileRequestBody = byteArray.toRequestBody()

            val upOSS = HttpServiceProvider.ossService().upOSS(this.url, fileRequestBody)

            // The byte upload reports through this Rx subscription on cacheExecutor, not through
            // the coroutine, so its failures reach the second consumer here rather than the error
            // handler below.
            disposables.add(upOSS.subscribeOnNextConsumerAndErrorConsumer(cacheExecutor, {
                //status:
                // 200 上传成功
                imageUpStatus.value = it.code() == 200
            }, {
                //error
                ToastUtil.log("UpImageViewModel", it)
                imageUpStatus.value = false
            }))


        }
    }, {
        ToastUtil.log(tag, it)
        imageUpStatus.value = false
    })

    override fun onCleared() {
        super.onCleared()
        // Disposing pending uploads stops their callbacks from posting to imageUpStatus after the
        // view model is gone.
        disposables.clear()
    }
}
