/*
 * Submits a manufacture request, then polls the server for its result every half second until the
 * reply code is no longer 482 or 40 tries have passed. Both public entry points build the same
 * request and share the polling helper. manufactureTask runs inside launch and reports through the
 * result and error LiveData. synchronizeManufacture suspends and returns the bean or null. Only
 * create failures write error in both paths; a failed result sets error only in manufactureTask.
 */
package com.cymezo.institute.view.model

import androidx.lifecycle.MutableLiveData
import com.cymezo.group.network.bean.CustomParamsSpec
import com.cymezo.institute.http.HttpServiceProvider
import com.cymezo.institute.model.bean.apiV2.ManufactureBean
import com.cymezo.institute.model.bean.apiV2.ManufactureRequestBean
import com.cymezo.institute.model.bean.apiV2.Task
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.util.toRequestJson
import kotlinx.coroutines.delay
import retrofit2.await

open class PollingManufactureViewModel : BaseViewModel() {

    /**
     * Set only when polling ends with code 200; every failure goes to error instead.
     */
    val result = MutableLiveData<ManufactureBean>()

    fun manufactureTask(spec_id: Int? = 0,
                        key: String = "",
                        clothes_id: String? = null,
                        clothes: List<String>? = null,
                        need_resize: Boolean = false,
                        fair_level: ManufactureRequestBean.FairLevel? = null,
                        custom_params: CustomParamsSpec? = null) = launch {
        /*task 构造*/
        val taskBean = ManufactureRequestBean().apply {
            this.need_resize = need_resize
            this.fair_level = fair_level
            this.key = key
            // A single clothes_id wins as a one-element list; otherwise null or empty clothes
            // becomes listOf("-1"). For example, an empty list gives ["-1"], while ["a","b"]
            // passes through unchanged.
            this.list_clothes_id = clothes_id?.let { listOf(it) } ?: run { clothes.isNullOrEmpty().let { if (it) listOf("-1") else clothes } }
            this.spec_id = spec_id
            this.custom_params = custom_params
        }

        /*启动制作请求，并获取结果*/
        var taskInfo: Task? = try {
            // Any exception from the call or await is logged and turned into null, so the check
            // below handles network failures and server refusals alike.
            HttpServiceProvider.getApiService().createManufactureTask( taskBean.toRequestJson()).await()
        } catch (ex: Exception) {
            ToastUtil.logException(tag, ex)
            null
        }

        if (taskInfo == null || taskInfo.code != 200) {
            // Prefers the server's error text; the default message is used only when there was no
            // response at all.
            error.value = taskInfo?.error ?: "网络超时，请重试"
            return@launch
        }

        /*获取制作结果*/
        val code = manufacture(taskInfo)
        if (code == null || code.code != 200) {
            error.value = code?.error ?: "制作失败，请重试"
            return@launch
        }

        /*制作成功*/
        result.value = code
    }

    //同步制作图片
    private suspend fun manufacture(taskInfo: Task): ManufactureBean? {
        // With 40 tries and a 500 ms delay between them, polling waits about 20 seconds plus
        // request time before giving up with null.
        var count = 0

        while (count < 40/*20s*/){
            count++

            val result = try {
                HttpServiceProvider.getApiService().getManufactureResult(taskInfo.task_id).await()
            } catch (ex: Exception) {
                ToastUtil.logException(tag, ex)
                null
            }
            // Any code other than 482 ends polling, including a null from a failed request, so a
            // single network error stops the loop instead of retrying.
            if (result?.code != 482) {
                return result
            }
            //每0.5s查询一次队列状态
            delay(500L)
        }
        return null
    }

    /**
     * 同步制作图片， 在协程中调用。回调中仍然需要处理网络超时
     */
    suspend fun synchronizeManufacture(
        spec_id: Int? = 0,
        key: String = "",
        clothes_id: String? = null,
        clothes: List<String>? = null,
        need_resize: Boolean = false,
        fair_level: ManufactureRequestBean.FairLevel? = null,
        custom_params: CustomParamsSpec? = null
    ): ManufactureBean? {
        /*task 构造*/
        val taskBean = ManufactureRequestBean().apply {
            this.need_resize = need_resize
            this.fair_level = fair_level
            this.key = key
            this.list_clothes_id =
                clothes_id?.let { listOf(it) } ?: run { clothes.isNullOrEmpty().let { if (it) listOf("-1") else clothes } }
            this.spec_id = spec_id
            this.custom_params = custom_params
        }

        /*启动制作请求，并获取结果*/
        var taskInfo: Task? = try {
            HttpServiceProvider.getApiService().createManufactureTask( taskBean.toRequestJson()).await()
        } catch (ex: Exception) {
            ToastUtil.logException(tag, ex)
            null
        }

        if (taskInfo == null || taskInfo.code != 200) {
            error.value = taskInfo?.error ?: "网络超时，请重试"
            return null
        }

        /*获取制作结果*/
        val code = manufacture(taskInfo)
        // Unlike manufactureTask, a failed or timed-out result returns null here without setting
        // error.
        if (code == null || code.code != 200) {
            return null
        }

        /*制作成功*/
        return code
    }

}
