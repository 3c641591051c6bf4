/*
 * Fetches the crop spec from the HTTP service in a coroutine job and publishes it through
 * cropSpec; the second block passed to launch sets cropSpec to null.
 */
package com.cymezo.institute.view.model

import androidx.lifecycle.MutableLiveData
import com.cymezo.group.ui.uiModel.BaseViewModel
import com.cymezo.institute.http.HttpServiceProvider
import com.cymezo.institute.model.bean.apiV2.CropSpecBean
import kotlinx.coroutines.Job
import retrofit2.await

class CropPhotoViewModel : BaseViewModel() {
    val cropSpec = MutableLiveData<CropSpecBean>()


    fun loadCropSpec(): Job = launch({
        cropSpec.value = HttpServiceProvider.ins.getCropSpec().await()
    }, { cropSpec.value = null })
}
