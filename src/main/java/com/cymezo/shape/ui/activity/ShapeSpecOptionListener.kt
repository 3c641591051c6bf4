/*
 * Handles a pick in the spec list dialog. A new option is saved and the select button shows its
 * name. A progress bar then appears while the model fetches the image for that spec.
 */
package com.cymezo.shape.ui.activity

import android.widget.Button
import com.cymezo.institute.R
import com.cymezo.shape.uiComponent.dialog.DialogShapeSelectList

internal class ShapeSpecOptionListener(private val action: ShowSpecDialogAction) : DialogShapeSelectList.DialogShapeListOnclickListener {
    override fun selectOption(option: Int) {
        // Picking the same option returns early, so no image request is sent.
        if (action.activity.shapeSpecOption == option) return
        action.activity.shapeSpecOption = option
        action.activity.findViewById<Button>(R.id.select_shape_spec).text = String.format("已选  %s", action.activity.shapeSpecList[option].name)
        action.activity.showBaseProgressBar()
        // shapeImage must already be set when a spec is picked, or the !! throws.
        action.activity.model.getShapeImage(action.activity.shapeImage!!.key, action.activity.shapeSpecList[option].specId)
    }
}
