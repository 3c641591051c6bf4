/*
 * Sends an order's new file sizes to the server and publishes the returned order through LiveData,
 * inheriting the api client and launch from the order-info view model.
 */
package com.cymezo.institute.view.model

import androidx.lifecycle.MutableLiveData
import com.cymezo.institute.model.bean.apiV2.ModifyFileOrder
import com.cymezo.institute.util.toRequestBody
import kotlinx.coroutines.Job

class ModifyFileSizeViewModel : OrderInfoViewModel() {

    val result = MutableLiveData<ModifyFileOrder>()

    fun modify(key: String, fileSize: List<Long?>): Job = launch {
        // The request body always sets server_control_file_size to true; size entries may be null.
        result.value = api.modifyFileSize(toRequestBody(
                "key" to key, "file_size" to fileSize, "server_control_file_size" to true
        ))
    }

}
