package com.cymezo.institute.view.dialog

import com.lxj.xpopup.b
import com.lxj.xpopup.core.BasePopupView

/**
 * Does nothing for a null receiver or for a popup that is already showing.
 */
fun BasePopupView?.open(dismissAble: Boolean = true, dragable: Boolean = true) {
    this?.apply {
        if (!isShow)
            b.a(context)
                 .d(dismissAble)
                 .c(dismissAble)
                 .a(this)
                 .show()
    }
}
