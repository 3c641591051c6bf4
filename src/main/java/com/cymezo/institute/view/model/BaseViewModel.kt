/*
 * Base for view models that run coroutines in viewModelScope and report failures through the error
 * LiveData. Byte array, bitmap and file uploads each become a request body and share one private
 * path: fetch an upload target from the API, send the body to the OSS service, then post the
 * returned key to upKey.
 */
package com.cymezo.institute.view.model

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cymezo.institute.http.HttpService
import com.cymezo.institute.http.HttpServiceProvider
import com.cymezo.institute.util.AppLogger
import com.cymezo.institute.util.toByteArray
import com.cymezo.marry.net.OssService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.await
import java.io.File

abstract class BaseViewModel : ViewModel() {

    /**
     * Index 1 is posted for any failure caught by launch, index 2 for a null byte array.
     */
    protected val errorMsg = arrayOf("APP初始化异常，请重试", "网络异常", "文件读取失败，请重试")

    protected val api: HttpService = HttpServiceProvider.apiService()
    protected val ossApi: OssService = HttpServiceProvider.getOSSService(OssService::class.java)

    val tag: String = javaClass.simpleName

    val error: MutableLiveData<String> = MutableLiveData()

    val upKey = MutableLiveData<String>()

    fun launch(block: suspend () -> Unit): Job {
        return viewModelScope.launch {
            try {
                block()
            } catch (e: Throwable) {
                AppLogger.instance.log(e.toString())
                error.value = errorMsg[1]
            }
        }
    }

    /**
     * Unlike the single-argument launch, failures go to errorBlock and error is left untouched.
     */
    fun launch(block: suspend () -> Unit, errorBlock: suspend (Throwable) -> Unit): Job {
        return viewModelScope.launch {
            try {
                block()
            } catch (t: Throwable) {
                errorBlock(t)
            }
        }
    }

    fun upImage(byteArray: ByteArray?): Job = launch {
        // A null array posts errorMsg[2] and no upload is attempted.
        if (byteArray == null) {
            error.value = errorMsg[2]
            return@launch
        }
        upImage(byteArray.toRequestBody())
    }


    fun upImage(bitmap: Bitmap): Job = launch {
        upImage(bitmap.toByteArray().toRequestBody())
    }

    fun upImage(file: File): Job = launch {
        // The read runs on the IO dispatcher; a read failure reaches launch's catch and posts
        // errorMsg[1].
        val bytes = withContext(Dispatchers.IO) {
            file.readBytes()
        }
        upImage(bytes.toRequestBody())
    }

    // Fetches an upload target, sends the body to OSS and publishes the returned key.
    private suspend fun upImage(requestBody: RequestBody) {
        try {
            val obj = api.upOriginal().await()
            // A non-200 code returns quietly, so neither upKey nor error changes.
            if (obj.code != 200) return
            ossApi.upOSSCall(obj.url, requestBody).await()

            // Set only after the OSS call completes, so observers never get a key for a failed
            // upload.
            upKey.value = obj.key
        } catch (e: Exception) {
            error.value = "图片上传失败，请检查网络后重试"
            AppLogger.instance.logError(tag, e)
        }
    }

}
