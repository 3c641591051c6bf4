package com.cymezo.institute.view.activity

import com.cymezo.group.network.bean.CustomParamsSpec
import com.cymezo.institute.model.bean.apiV2.ManufactureBean
import com.cymezo.institute.model.bean.apiV2.ManufactureDoneBean
import com.cymezo.institute.model.bean.apiV2.ManufactureRequestBean
import com.cymezo.institute.model.bean.apiV2.PlatformBean
import com.cymezo.institute.view.base.BasePresenter
import com.cymezo.institute.view.base.BaseView

/**
 * Preview contract of the MVP generation (NewPreviewPresenter): prices, manufacture, the serial
 * number for payment and the print platform data, each with and without clothes.
 */
class NewPreviewContract {

    interface IView : BaseView<NewPreviewPresenter> {
        fun showPrice()

        fun saveNoClotheH5Info(platformBean: PlatformBean)

        fun saveClotheH5Info(platformBean: PlatformBean)

        fun dismissDialog()

        /** Non-null in custom-spec mode. */
        fun hasCustomParams(): CustomParamsSpec?

        fun saveManufactureInfo(manufactureBean: ManufactureBean)

        fun goPay(manufactureDoneBean: ManufactureDoneBean)

        fun saveNoClotheInfo(manufactureDoneBean: ManufactureDoneBean)

        fun saveClotheInfo(manufactureDoneBean: ManufactureDoneBean)
    }

    interface Presenter : BasePresenter {
        fun defaultPrice()

        /** state 1 regular, 2 with clothes. */
        fun goPrint(serialNumber: String, backNumber: Int, state: Int)

        fun manufacture(
            originalKey: String,
            selectSpecId: Int,
            fairLevel: ManufactureRequestBean.FairLevel,
            clothes: String
        )

        /** state 1 pay, 2 without clothes, 3 with clothes. */
        fun manufactureDone(originalKey: String, manufactureKey: String, specId: Int, state: Int)
    }
}
