/*
 * Uploads a photo, starts a wedding-photo task on the server and polls that task until it finishes
 * or fails. Any upImg overload reduces its input to bytes, asks the API for an upload target,
 * sends the bytes to object storage through ossService and then publishes the returned storage key
 * in key. manufacture takes a key, gets a task id and starts poll. poll queries the task once a
 * second until a final answer arrives, then sets taskResult or error. pollList, pollFinished and
 * pollCount are shared by the loop, its callbacks and cancelPoll.
 */
package com.cymezo.marry.ui.model

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import com.cymezo.group.ui.uiModel.BaseViewModel
import com.cymezo.institute.config.AppConfig
import com.cymezo.institute.http.HttpServiceProvider
import com.cymezo.institute.util.FileUtil
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.util.doOnSuccess
import com.cymezo.institute.util.toRequestJson
import com.cymezo.marry.net.bean.RqWeddingTask
import com.cymezo.marry.net.bean.TaskResult
import com.cymezo.marry.net.bean.WedTaskId
import java.io.File
import java.util.ArrayList
import kotlinx.coroutines.delay
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.await

class MarryCameraViewModel : BaseViewModel() {


    /**
     * Stays an empty string until an object-storage upload succeeds, then holds the key returned
     * by the upload-target request.
     */
    var key = MutableLiveData("")

    /**
     * Written by manufacture just before poll starts; every query in a polling run uses this
     * value.
     */
    var taskId = ""

    val taskResult = MutableLiveData<TaskResult>()

    /**
     * Holds every query call made in the current run, so cancelPoll can cancel the ones still in
     * flight once a final answer arrives.
     */
    private val pollList = ArrayList<Call<TaskResult>>()

    /**
     * The loop checks this only at the top of each pass, so an answer that arrives during delay
     * ends the loop after that second.
     */
    private var pollFinished = false

    private var pollCount = 0


    /**
     * Resets the shared state, then queues one query each pass without waiting for its reply, so
     * several queries can be outstanding at once.
     */
    private fun poll() = launch {
        pollCount = 0
        pollFinished = false
        taskResult.value = null
        pollList.clear()
        while (!pollFinished) {
            pollCount += 1
            ToastUtil.logger.log("第${pollCount}次查询")
            // This is true on the 31st pass, after 30 queries about one second apart.
            if (pollCount > 30) {    //超时
                error.value = "很抱歉，制作超时，请重试！"
                pollFinished = true
                cancelPoll()
                // The while condition is now false, so continue ends the loop.
                continue
            }
            val result = HttpServiceProvider.Companion.marryService().queryTask(taskId)
            pollList.add(result)
            result.enqueue(object : Callback<TaskResult> {
                override fun onFailure(call: Call<TaskResult>, t: Throwable) {
                    ToastUtil.logger.log(tag, t)
                }

                override fun onResponse(
                    call: Call<TaskResult>,
                    response: Response<TaskResult>
                ) {
                    // An HTTP failure or an empty body is only logged and the loop keeps going, so
                    // such replies still count toward the 30-query limit.
                    if (response.isSuccessful && response.body() != null) {
                        val body = response.body()!!
                        when (body.code) {
                            // Code 482 queues nothing and changes nothing; the next pass sends a
                            // new query.
                            482 -> {
                                // keep polling
                            }
                            200 -> {
                                pollFinished = true
                                // A query queued earlier can also answer 200 before it is
                                // cancelled; this check keeps the first result.
                                if (taskResult.value == null) {
                                    taskResult.value = body
                                }
                                cancelPoll()

                            }
                            else -> {
                                error.value = body.error ?: "制作失败"
                                pollFinished = true
                                cancelPoll()
                            }
                        }
                    } else {
                        val t = Throwable("系统错误")
                        ToastUtil.logger.log(tag, t)
                    }
                }

            })
            delay(1000)

        }
    }

    /**
     * Runs on timeout, on 200 and on any other code. Clearing the list afterwards means a later
     * poll run starts with no stale calls.
     */
    fun cancelPoll() {
        pollList.forEach {
            if (!it.isCanceled) {
                ToastUtil.logger.log("取消一个轮询任务")
                it.cancel()//取消在轮训的job
            }
        }
        pollList.clear()

    }


    /**
     * Sends the key with two copies of fairLevel and true. Only a reply that passes doOnSuccess
     * stores task_id and starts polling.
     */
    fun manufacture(key: String) {
        HttpServiceProvider.Companion.marryService()
            .weddingTaskId(RqWeddingTask(key, listOf(AppConfig.Companion.fairLevel(), AppConfig.Companion.fairLevel()), true).toRequestJson())
            .enqueue(object : Callback<WedTaskId> {
                override fun onFailure(call: Call<WedTaskId>, t: Throwable) {
                    error.value = "制作失败，请重试"
                }

                override fun onResponse(call: Call<WedTaskId>, response: Response<WedTaskId>) {
                    if (response.isSuccessful && response.body() != null) {
                        val body = response.body()!!
                        body.doOnSuccess {
                            taskId = body.task_id
                            poll()
                        }
                    } else {
                        Throwable("系统错误")
                        error.value = "制作失败，请重试"
                    }
                }
            })
    }


    /**
     * Compresses the bitmap, then hands the bytes to the byte-array overload, which runs as its
     * own launch.
     */
    fun upImg(bitmap: Bitmap) = launch {
        val bs = FileUtil.compressor.compress(bitmap, 0, 100)
        upImg(bs)
    }

    /**
     * Reads the whole file into memory first.
     */
    fun upImg(file: File) = launch {
        upImg(file.readBytes())
    }

    /**
     * Waits for an upload target. Only on code 200 does it send the raw bytes with a null media
     * type to bean.url; success then publishes bean.key.
     */
    fun upImg(byteArray: ByteArray) = launch {
        val call = HttpServiceProvider.Companion.apiService().requestOriginalUpload()
        call.await().let { bean ->
            if (bean.code == 200) {
                HttpServiceProvider.Companion.ossService().upOSSCall(bean.url, RequestBody.create(null, byteArray))
                    .enqueue(object : Callback<ResponseBody> {
                        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                            ToastUtil.logger.log(tag, t)
                            error.value = "上传照片失败，请重试"
                        }

                        override fun onResponse(
                            call: Call<ResponseBody>,
                            response: Response<ResponseBody>
                        ) {
                            if (response.isSuccessful && response.body() != null) {
                                val body = response.body()!!
                                key.value = bean.key
                            } else {
                                val t = Throwable("系统错误")
                                ToastUtil.logger.log(tag, t)
                                error.value = "上传照片失败，请重试"
                            }
                        }
                    })
            }
        }
    }
}
