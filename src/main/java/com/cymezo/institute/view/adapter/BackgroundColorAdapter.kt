/*
 * Draws each swatch as a CircleButton filled from start_color and enc_color, and checks one
 * swatch. selectedPosition holds that choice. Tapping a swatch stores its position, reports it
 * through listener, then rebinds every row so the old check disappears and the new one shows.
 */
package com.cymezo.institute.view.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.cymezo.institute.R
import com.cymezo.institute.model.bean.apiV2.SpecColorBean
import com.cymezo.institute.util.ColorUtils
import com.cymezo.institute.view.customView.CircleButton

class BackgroundColorAdapter: BaseAdapter<SpecColorBean>(
        layout = R.layout.background_back_color_item
) {
    /**
     * Index of the checked swatch; 0 means the first row shows as checked before any tap.
     */
    private var selectedPosition = 0

    override fun convert(item: View, data: SpecColorBean, position: Int) {
        item.findViewById<CircleButton>(R.id.PEB_item_ib_backColor).setInSrc(0)

        item.findViewById<CircleButton>(R.id.PEB_item_ib_backColor)
                .setInCircleColor(ColorUtils.parseColor(data.start_color), ColorUtils.parseColor(data.enc_color))
        // Both branches set the icon and the ring background, so a reused row never keeps a check
        // left over from another position.
        if(selectedPosition == position){
            item.findViewById<ImageView>(R.id.iv_circle).visibility = View.VISIBLE
            // A swatch whose enc_color equals 0XFFFFFF gets the white check icon; any other value
            // gets the default icon.
            if(data.enc_color == 0XFFFFFF){
                item.findViewById<ImageView>(R.id.iv_circle).setImageResource(R.mipmap.ic_bacground_check_white)
            } else {
                item.findViewById<ImageView>(R.id.iv_circle).setImageResource(R.mipmap.ic_bacground_check)
            }
            item.findViewById<RelativeLayout>(R.id.rl_circle)
                    .setBackgroundResource(R.drawable.circle_checked)
        } else {
            item.findViewById<ImageView>(R.id.iv_circle).visibility = View.INVISIBLE
            item.findViewById<RelativeLayout>(R.id.rl_circle)
                    .setBackgroundResource(R.drawable.circle_normal)
        }
        // Tapping an already checked swatch still notifies listener and rebinds the list.
        item.findViewById<CircleButton>(R.id.PEB_item_ib_backColor).setOnClickListener {
            selectedPosition = position
            listener?.invoke(position, item, data)
            notifyDataSetChanged()
        }
        // Consume clicks on the item itself; only the color button selects
        item.setOnClickListener { }
    }
}
