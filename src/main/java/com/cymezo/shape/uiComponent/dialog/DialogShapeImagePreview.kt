/*
 * Shows a dialog that previews one bitmap against a list of base colours, which AdapterShapeImage
 * renders in a RecyclerView; a close icon dismisses it. initUI wires up the views from the layout
 * that getViewId returns.
 */
package com.cymezo.shape.uiComponent.dialog

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cymezo.institute.R
import com.cymezo.institute.view.base.BaseDialog
import com.cymezo.shape.uiComponent.adapter.AdapterShapeImage

class DialogShapeImagePreview(context: Context, private val colorList: List<String>, private val showBitmap: Bitmap) : BaseDialog(context) {

    private var adapter: AdapterShapeImage? = null

    override fun initUI() {
        // The header shows the number of colours; for example, three entries give "—  3种基础色  —".
        findViewById<TextView>(R.id.top_tip_text).text = String.format("—  %d种基础色  —", colorList.size)
        adapter = AdapterShapeImage(getContext(), colorList, showBitmap)
        findViewById<RecyclerView>(R.id.rv_shape_list).adapter = adapter

        findViewById<ImageView>(R.id.dialog_close).setOnClickListener {
            dismiss()
        }

    }

    override fun getViewId(): Int {
        return R.layout.dialog_show_shape_back_color
    }

}
