package com.cymezo.institute.view.activity

import android.content.Context
import com.cymezo.group.network.bean.CustomParamsSpec
import com.cymezo.institute.model.bean.apiV2.ManufactureBean
import com.cymezo.institute.model.bean.apiV2.SearchSpecIdBean
import com.cymezo.institute.model.bean.apiV2.SpecsGroupBean
import com.cymezo.institute.view.base.BasePresenter
import com.cymezo.institute.view.base.BaseView

/**
 * Camera for a spec (NewCameraActivity and NewCameraPresenter): spec detail and groups, the local
 * face and environment check of a shot, the upload and the photography guide.
 */
class NewCameraContract {

    interface IView : BaseView<NewCameraPresenter> {
        /** The shot failed the environment check; results holds the scores. */
        fun showEnvironmentVerifyDialog(results: IntArray)

        fun closeTips()

        fun saveSpecInfo(searchSpecIdBean: SearchSpecIdBean)

        fun saveSpecsGroupInfo(specsGroupBean: SpecsGroupBean)

        fun showDialog()

        fun dismissDialog()

        /** The photo is uploaded under this key. */
        fun uploadSuccess(key: String)

        fun goManufacture(imageKey: String, manufacture: ManufactureBean)

        /** Non-null in custom-spec mode. */
        fun hasCustomParams(): CustomParamsSpec?
    }

    interface Presenter : BasePresenter {
        /** Starts the local face and environment check. */
        fun initIdPhoto(context: Context)

        fun releaseIdPhoto()

        fun getSpecDetail(specId: Int)

        fun getSpecGroupDetail()

        /** Checks the photo locally, then uploads it. */
        fun upload(bytes: ByteArray)

        /** Opens the guide of this type in the browser. */
        fun raiders(type: String)
    }
}
