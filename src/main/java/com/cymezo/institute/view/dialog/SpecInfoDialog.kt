/*
 * Bottom popup that lists one ShowSpecInfoBean's name, pixel size, print size, dpi and file size,
 * plus a close control. The bean is fixed at construction and written into the views once, in
 * onCreate, after super.onCreate().
 */
package com.cymezo.institute.view.dialog

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import com.cymezo.institute.R
import com.cymezo.institute.model.bean.apiV2.ShowSpecInfoBean
import com.lxj.xpopup.core.BottomPopupView

class SpecInfoDialog(context: Context, private val showSpecInfoBean: ShowSpecInfoBean) :
    BottomPopupView(context) {

    override fun getImplLayoutId() = R.layout.dialog_spec_info

    private fun setView(bean: ShowSpecInfoBean) {
        findViewById<TextView>(R.id.tv_spec_name).text = bean.specName
        findViewById<TextView>(R.id.tv_spec_px).text =
            String.format("%s x %s px", bean.pxSize[0], bean.pxSize[1])
        findViewById<TextView>(R.id.tv_spec_print).text =
            String.format("%s x %s mm", bean.printSize[0], bean.printSize[1])
        // %d accepts only integer types. Any other ppi type throws
        // IllegalFormatConversionException.
        findViewById<TextView>(R.id.tv_spec_ppi).text = String.format("%d dpi", bean.ppi)
        findViewById<TextView>(R.id.tv_spec_file).text = bean.fileSize
    }

    override fun onCreate() {
        super.onCreate()
        setView(showSpecInfoBean)
        findViewById<LinearLayout>(R.id.ll_close).setOnClickListener {
            dismiss()
        }
    }

}
