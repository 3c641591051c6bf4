/*
 * Holds manufacture-screen state as LiveData: option lists such as background colors and clothes
 * groups, plus the user's chosen color, clothes and custom text. Of these lists, only clothes
 * groups are loaded here. Each getClothes call loops until they arrive.
 */
package com.cymezo.institute.view.model

import androidx.lifecycle.MutableLiveData
import com.cymezo.institute.model.bean.apiV2.ClothesData
import com.cymezo.institute.model.bean.apiV2.FairLevel
import com.cymezo.institute.model.bean.apiV2.SpecColorBean
import com.cymezo.institute.model.bean.apiV2.emptyFairLevel
import kotlinx.coroutines.delay

class ManufactureViewModel : PollingManufactureViewModel() {
    val backgroundColors = MutableLiveData<List<SpecColorBean>>()
    /**
     * Starts at emptyFairLevel rather than null, so observers get a value at once.
     */
    val fairLevel = MutableLiveData<FairLevel>(emptyFairLevel)
    val clothesGroup = MutableLiveData<List<ClothesData>>()
    val customText = MutableLiveData<String>()
    val backgroundColor = MutableLiveData<SpecColorBean>()
    val clothes = MutableLiveData<ClothesData.ValueData>()

    // Retries until the clothes groups have been loaded.
    fun getClothes() = launch {
        while (true) {
            // A failed fetch is swallowed and retried at once, with no pause.
            try {
                val value = api.fetchClothes()
                clothesGroup.value = value.data
                // Even after a successful fetch, the loop waits 3 seconds before checking whether
                // to stop. A null data value keeps it looping.
                delay(3000)
            } catch (e: Exception) {
            }
            if (clothesGroup.value != null) break
        }
    }
}
