package com.cymezo.marry.ui.dialog

import android.content.Context
import android.view.View
import com.cymezo.institute.R
import com.lxj.xpopup.core.CenterPopupView

/** How to take the wedding photo (opened from the camera's "?"). */
class MarryGuideDialog(context: Context) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.dialog_marry_guide

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.marry_guide_close).setOnClickListener { dismiss() }
    }
}
