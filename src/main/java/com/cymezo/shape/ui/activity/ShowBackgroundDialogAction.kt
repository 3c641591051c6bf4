/*
 * Opens the background list dialog on the activity, first dismissing one still showing. Picks go
 * to ShapeBackgroundOptionListener, which reaches the activity through this action.
 */
package com.cymezo.shape.ui.activity

import com.cymezo.institute.view.dialog.open
import com.cymezo.shape.uiComponent.dialog.DialogShapeSelectList

internal class ShowBackgroundDialogAction(internal val activity: ShapeEditActivity) : () -> Unit {
    override fun invoke() {
        // At most one dialog stays on screen, since the old one is replaced rather than reused.
        if (activity.shapeBackgroundDialog != null && activity.shapeBackgroundDialog!!.isShow) activity.shapeBackgroundDialog!!.dismiss()
        activity.shapeBackgroundDialog = DialogShapeSelectList(
            activity,
            activity.shapeBackColorList,
            activity.shapeBackColorOption
        )
        activity.shapeBackgroundDialog!!.setDialogShapeListOnclickListener(ShapeBackgroundOptionListener(this))
        activity.shapeBackgroundDialog!!.open()
    }

}
