/*
 * Fills each preview row with a two-color gradient. The row view is used as a RoundView and given
 * the bean's start and end colors. Each color is turned into a hex string and parsed back into a
 * color int.
 */
package com.cymezo.institute.view.adapter

import android.graphics.Color
import android.view.View
import com.cymezo.institute.R
import com.cymezo.institute.model.bean.apiV2.SpecColorBean
import com.cymezo.institute.view.customView.RoundView

class PreviewBackgroundColorAdapter : BaseAdapter<SpecColorBean>(layout = R.layout.item_preview_color) {

    override fun convert(item: View, data: SpecColorBean, position: Int) {
        with(item as RoundView) {
            val colors = IntArray(2)

            val hColor = Integer.toHexString(data.start_color)
            val hColor1 = StringBuffer()
            // Integer.toHexString drops leading zeros, so short values are padded to six digits;
            // for example 0xFF00 gives "ff00" and becomes "#00ff00".
            if (hColor.length < 6) {
                for (i in 0 until (6 - hColor.length)) {
                    hColor1.append("0")
                }
            }
            val color = "#$hColor1$hColor"

            val hColor2 = Integer.toHexString(data.enc_color)
            val hColor3 = StringBuffer()
            if (hColor2.length < 6) {
                for (i in 0 until (6 - hColor2.length)) {
                    hColor3.append("0")
                }
            }
            val color2 = "#$hColor3$hColor2"

            colors[0] = (Color.parseColor(color.trim { it <= ' ' }))
            colors[1] = (Color.parseColor(color2.trim { it <= ' ' }))
            setColors(colors)
        }
    }

}
