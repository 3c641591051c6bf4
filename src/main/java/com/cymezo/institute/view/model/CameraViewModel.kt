/*
 * Adds a LiveData that receives the photography-course link when getGuideUrl is called.
 */
package com.cymezo.institute.view.model

import androidx.lifecycle.MutableLiveData
import com.cymezo.institute.model.bean.apiV2.LinkBean

open class CameraViewModel : PollingManufactureViewModel() {

    val guideLink = MutableLiveData<LinkBean>()

    fun getGuideUrl() = launch {
        guideLink.value = api.getLink("photography_course")
    }

}
