package com.cymezo.institute.view.base

import android.content.Context
import com.lxj.xpopup.core.CenterPopupView

/**
 * Base of the program's centred pop-ups (XPopup): shows the layout of getViewId(), then runs
 * initUI() and initEvent() once it is created.
 */
abstract class BaseDialog(context: Context) : CenterPopupView(context) {

    abstract fun getViewId(): Int

    override fun getImplLayoutId(): Int = getViewId()

    override fun onCreate() {
        super.onCreate()
        initUI()
        initEvent()
    }

    open fun initUI() {}

    open fun initEvent() {}
}
