/*
 * Defines the contract between the crop preview screen and its presenter.
 */
package com.cymezo.institute.view.activity

import com.cymezo.institute.model.bean.apiV2.CropSpecBean
import com.cymezo.institute.model.bean.apiV2.CustomSpecInfo
import com.cymezo.institute.view.base.BasePresenter
import com.cymezo.institute.view.base.BaseView

class CropPhotoContract {

    /**
     * 请求后台生成订单，从后台获得订单号和应付金额
     */
    interface Presenter : BasePresenter {

        /**
         * Takes the cropped image bytes and the chosen spec for upload.
         */
        fun getUploadAddress(croppedFileByte: ByteArray?, cropInfo: CustomSpecInfo)

        fun getCropSpecDetail()
    }

    interface IView : BaseView<Presenter> {

        fun showDialog()

        fun dismissDialog()

        /**
         * Receives the crop specs loaded from the backend.
         */
        fun initAdapter(cropSpecBean: CropSpecBean)
    }
}
