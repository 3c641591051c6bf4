/*
 * Shows a bottom popup describing one photo spec and lets the user pick a background color, then
 * reports that choice to an optional listener. onCreate fills the labels from
 * specInfo.photo_params and hands its background_color list to AdapterBackColorList. Each color
 * the adapter reports is recorded in selectedBackColor. The confirm button passes the last
 * recorded value to the listener, which is read only at that click, so it can be set at any time
 * before then.
 */
package com.cymezo.group.uiComponent.dialog

import android.content.Context
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cymezo.group.uiComponent.adapter.AdapterBackColorList
import com.cymezo.institute.R
import com.cymezo.institute.model.bean.apiV2.SpecInfoBean
import com.lxj.xpopup.core.BottomPopupView

import util.spec.size.format.KbSizeFormatter

class SpecSelectDialog(context: Context, private val specInfo: SpecInfoBean) :
    BottomPopupView(context) {

    private var adapterColorList: AdapterBackColorList? = null

    private var specSelectDialogClickListener: SpecSelectDialogClickListener? = null

    /**
     * Starts at 0, so confirming without tapping a color reports 0.
     */
    private var selectedBackColor: Int = 0

    interface SpecSelectDialogClickListener {
        fun confirmChoice(backColorOption: Int)
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.close).setOnClickListener {
            dismiss()
        }
        // photo_params is asserted non-null here and below, so a spec without it throws when the
        // popup is created.
        findViewById<TextView>(R.id.spec_name).text = specInfo.photo_params!!.spec_name
        // The resolution label is fixed text and is not read from specInfo.
        findViewById<TextView>(R.id.group_tv_dpi).text = "300dpi"
        findViewById<TextView>(R.id.group_tv_file_format).text = specInfo.photo_params!!.format
        findViewById<TextView>(R.id.group_tv_kb_size).text = KbSizeFormatter.format(specInfo)
        // Needs at least two px_size entries; for example [295, 413] shows "295 × 413px".
        findViewById<TextView>(R.id.group_tv_px_size).text =
            String.format(
                "%s × %spx",
                specInfo.photo_params!!.px_size[0],
                specInfo.photo_params!!.px_size[1]
            )
        findViewById<TextView>(R.id.group_tv_print_size).text =
            String.format(
                "%s × %smm",
                specInfo.photo_params!!.mm_size?.get(0),
                specInfo.photo_params!!.mm_size?.get(1)
            )
        // background_color must also be non-null, or this throws.
        adapterColorList =
            AdapterBackColorList(context, specInfo.photo_params!!.background_color!!)
        adapterColorList!!.setBackColorSelectClickListener(object :
            AdapterBackColorList.BackColorSelectClickListener {
            override fun selectedColor(i: Int) {
                selectedBackColor = i
            }
        })
        findViewById<RecyclerView>(R.id.back_color_list).adapter = adapterColorList
        findViewById<Button>(R.id.confirm_choice).setOnClickListener {
            // The popup is dismissed before the listener is called; with no listener set, confirm
            // only closes it.
            dismiss()
            if (specSelectDialogClickListener != null) {
                specSelectDialogClickListener!!.confirmChoice(selectedBackColor)
            }
        }
    }

    fun setSpecSelectDialogClickListener(specSelectDialogClickListener: SpecSelectDialogClickListener) {
        this.specSelectDialogClickListener = specSelectDialogClickListener
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_spec_select
    }
}
