/*
 * Applies a pick from the background list dialog: a new option is stored on the activity, then
 * showBackColorImage redraws the preview.
 */
package com.cymezo.shape.ui.activity

import com.cymezo.shape.uiComponent.dialog.DialogShapeSelectList

internal class ShapeBackgroundOptionListener(private val action: ShowBackgroundDialogAction) : DialogShapeSelectList.DialogShapeListOnclickListener {
    override fun selectOption(option: Int) {
        // Picking the current option again does nothing.
        if (action.activity.shapeBackColorOption == option) return
        action.activity.shapeBackColorOption = option
        action.activity.showBackColorImage()
    }
}
