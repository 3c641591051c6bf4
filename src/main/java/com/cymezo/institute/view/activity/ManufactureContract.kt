package com.cymezo.institute.view.activity

import com.cymezo.group.network.bean.CustomParamsSpec
import com.cymezo.institute.model.bean.apiV2.ClothesBean
import com.cymezo.institute.model.bean.apiV2.ManufactureBean
import com.cymezo.institute.model.bean.apiV2.SearchSpecIdBean
import com.cymezo.institute.model.bean.apiV2.SpecsGroupBean
import com.cymezo.institute.view.base.BasePresenter
import com.cymezo.institute.view.base.BaseView

/**
 * Photo editing (ManufactureActivity and ManufacturePresenter): the spec detail, the spec groups
 * and the clothes list; the manufacture tasks themselves run in PollingManufactureViewModel.
 */
class ManufactureContract {

    interface IView : BaseView<ManufacturePresenter> {
        /** Non-null in custom-spec mode. */
        fun hasCustomParams(): CustomParamsSpec?

        /** A task failed: go back to the selections of the photo shown. */
        fun manufactureFail()

        fun saveSpecInfo(searchSpecIdBean: SearchSpecIdBean)

        fun saveSpecsGroupInfo(specsGroupBean: SpecsGroupBean)

        fun saveManufactureInfo(manufactureBean: ManufactureBean)

        fun saveClothesListInfo(clothesBean: ClothesBean)

        fun showDialog()

        fun dismissDialog()
    }

    interface Presenter : BasePresenter {
        fun getSpecDetail(specId: Int)

        fun getSpecGroupDetail()

        fun getClothesList()
    }
}
