/*
 * Extends nullable XPopup views so callers can show one in a single call, with outside-touch,
 * back-press and drag behaviour chosen per call.
 */
package com.cymezo.institute.view.dialog

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView

fun BasePopupView?.open(
    dismissAble: Boolean = true,
    dragable: Boolean = true,
    canceledOnTouchOutside: Boolean = dismissAble,
    cancelable: Boolean = dismissAble
) {
    this?.apply {
        // Showing is skipped while the popup is already visible, so repeated calls do not open it
        // twice.
        if (!isShow)
            XPopup.Builder(context)
                 .dismissOnTouchOutside(canceledOnTouchOutside)
                 .dismissOnBackPressed(cancelable)
                 .enableDrag(dragable)
                 .asCustom(this)
                 .show()
    }
}
