/*
 * Groups the photo-selection screen's view and presenter interfaces; the presenter offers
 * electronic and print photo choices.
 */
package com.cymezo.IDPhotoVerify.main

import com.cymezo.institute.view.base.BasePresenter
import com.cymezo.IDPhotoVerify.base.BaseView

class IDPhotoSelectContract {

    interface IView : BaseView<IDPhotoSelectPresenter> {

    }

    interface Presenter : BasePresenter {
        fun chooseElectronicPhoto()
        fun choosePrintPhoto()
    }

}
