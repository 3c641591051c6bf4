/*
 * Offers two choices, and each tap is forwarded to the presenter's chooseElectronicPhoto or
 * choosePrintPhoto. The screen keeps no state beyond the presenter built in initEvent.
 */
package com.cymezo.IDPhotoVerify.main

import android.widget.LinearLayout
import com.cymezo.IDPhotoVerify.R
import com.cymezo.IDPhotoVerify.base.BaseActivity

class IDPhotoSelectActivity : BaseActivity(), IDPhotoSelectContract.IView {

    private lateinit var idPhotoSelectPresenter: IDPhotoSelectPresenter


    override fun setPresenter(presenter: IDPhotoSelectPresenter) {
    }


    override fun getView(): Int {
        return R.layout.activity_idphoto_select
    }


    override fun initUI() {}


    /**
     * Each row's listener calls the presenter, so it is created first.
     */
    override fun initEvent() {
        IDPhotoSelectPresenter(this).also { this@IDPhotoSelectActivity.idPhotoSelectPresenter = it }
        findViewById<LinearLayout>(R.id.rl_photo).setOnClickListener { idPhotoSelectPresenter.chooseElectronicPhoto() }
        findViewById<LinearLayout>(R.id.rl_photo_composing).setOnClickListener { idPhotoSelectPresenter.choosePrintPhoto() }
    }
}
