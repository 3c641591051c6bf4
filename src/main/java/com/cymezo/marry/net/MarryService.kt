package com.cymezo.marry.net

import com.cymezo.marry.net.bean.MarrySpec
import com.cymezo.marry.net.bean.SerialNumber
import com.cymezo.marry.net.bean.TaskResult
import com.cymezo.marry.net.bean.WedTaskId
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/** The wedding photo endpoints of the API (relative to its base url, .../api/V2/). */
interface MarryService {
    /** Starts making a wedding photo from an upload; body RqWeddingTask. */
    @POST("wedding/task")
    fun weddingTaskId(@Body body: RequestBody): Call<WedTaskId>

    /** The task's state: code 482 while it is being made, 200 when done. */
    @GET("wedding/task/{task_id}")
    fun queryTask(@Path("task_id") taskId: String): Call<TaskResult>

    /** The wedding photo spec. */
    @GET("wedding/spec")
    fun marrySpec(): Call<MarrySpec>

    /** Orders the made photo (with and without beauty, e-photo and print layout); body RqCreateSerialNumber. */
    @POST("wedding/serial")
    fun serialNumber(@Body body: RequestBody): Call<SerialNumber>
}
