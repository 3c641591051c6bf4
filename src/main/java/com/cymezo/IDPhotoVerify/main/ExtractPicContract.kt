package com.cymezo.IDPhotoVerify.main

import android.net.Uri
import com.cymezo.institute.view.base.BasePresenter
import com.cymezo.IDPhotoVerify.base.BaseView

/**
 * The paid photo (ExtractPicActivity): the picture and its print sheet, and three ways to get it:
 * extraction code for the web page, save to the album, send by e-mail.
 */
class ExtractPicContract {

    interface IView : BaseView<ExtractPicPresenter> {
        /** The photo was saved: where to find it. */
        fun showCustomDialog()
        fun showDownloadingDialog(text: String)
        fun dismissPop()
        fun showPhoneNumber(number: String)
        fun showDownloadPop(extractCode: String)
        /** The photo itself, in the large image. */
        fun showPrintImage(url: Uri)
        fun displayPrintView()
        fun hidePrintView()
        /** The print sheet, in the small image below (shown by this call). */
        fun showElectronicImage(url: Uri)
        fun showProgressDialog()
        fun hideProgressDialog()
    }

    interface Presenter : BasePresenter {
        fun contactUs()
        fun start()
        fun reTake()
        fun requestExtractCode()
        fun copyExtractCode()
        fun saveToGallery()
        fun sendEmail(email: String)
        fun onStop()
        fun onBackPressed()
    }
}
