package com.cymezo.IDPhotoVerify.main

import android.content.Intent
import androidx.fragment.app.FragmentActivity

/**
 * "My photos" chooser: the electronic photos bought before, or the print orders.
 */
class IDPhotoSelectPresenter(mView: IDPhotoSelectContract.IView) : IDPhotoSelectContract.Presenter {

    /** The view is the chooser screen itself. */
    private val mContext: FragmentActivity = mView as FragmentActivity

    override fun chooseElectronicPhoto() {
        mContext.startActivity(Intent(mContext, LocalPicActivity::class.java))
    }

    override fun choosePrintPhoto() {
        mContext.startActivity(Intent(mContext, LocalPicComposingActivity::class.java))
    }

    override fun subscribe() {
    }

    override fun unSubscribe() {
    }
}
