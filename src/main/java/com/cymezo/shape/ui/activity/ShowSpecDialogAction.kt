/*
 * Opens the spec list dialog the same way. A showing spec dialog is dismissed, and a fresh one is
 * built from the activity's list and current option. Picks go to ShapeSpecOptionListener.
 */
package com.cymezo.shape.ui.activity

import com.cymezo.institute.view.dialog.open
import com.cymezo.shape.uiComponent.dialog.DialogShapeSelectList

internal class ShowSpecDialogAction(internal val activity: ShapeEditActivity) : () -> Unit {
    override fun invoke() {
        // A dialog that exists but is hidden is not dismissed; its reference is simply
        // overwritten.
        if (activity.shapeSpecDialog != null && activity.shapeSpecDialog!!.isShow) activity.shapeSpecDialog!!.dismiss()
        activity.shapeSpecDialog = DialogShapeSelectList(
            activity,
            activity.shapeSpecList,
            activity.shapeSpecOption
        )
        activity.shapeSpecDialog!!.setDialogShapeListOnclickListener(ShapeSpecOptionListener(this))
        activity.shapeSpecDialog!!.open()
    }
}
