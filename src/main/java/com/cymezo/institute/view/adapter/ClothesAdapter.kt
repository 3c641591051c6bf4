/*
 * Shows clothing options as image tiles with a key label and highlights the tile whose clothes_key
 * matches selectedKey. Glide loads each url into its tile. A tap on an unselected tile stores its
 * key, notifies listener with the row, and rebinds all rows so the highlight moves. Because the
 * match is by key, not by position, the highlight follows the item wherever it appears in the
 * list.
 */
package com.cymezo.institute.view.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.cymezo.institute.R
import com.cymezo.institute.model.bean.apiV2.ClothesData

/**
 * @Description: 服装子列表
 */
class ClothesAdapter : BaseAdapter<ClothesData.ValueData>(
        layout = R.layout.item_rv_clothes
) {

    override fun convert(item: View, data: ClothesData.ValueData, position: Int) {
        Glide.with(item)
                .load(data.url)
                .into(item.findViewById<ImageView>(R.id.iv_clothes))

        item.findViewById<LinearLayout>(R.id.ll_no_clothes).apply {

            val textView = item.findViewById<TextView>(R.id.tv_clothes)

            // Selected tiles get a 1px padding and accent text; the else branch resets both so
            // reused rows don't keep them.
            if (selectedKey == data.clothes_key) {
                setPadding(1, 1, 1, 1)
                background = ContextCompat.getDrawable(item.context, R.drawable.item_clothes_background_selected)

                textView.setTextColor(ContextCompat.getColor(item.context, R.color.colorAccent))

            } else {
                setPadding(0, 0, 0, 0)
                background = ContextCompat.getDrawable(item.context, R.drawable.item_clothes_background_unselected)

                textView.setTextColor(ContextCompat.getColor(item.context, R.color.textWhite))

            }

            textView.text = data.clothes_key

            item.setOnClickListener {
                // Tapping the tile that is already selected does nothing, so a tap can never clear
                // the selection.
                if (selectedKey != data.clothes_key){
                    selectedKey = data.clothes_key
                    listener?.invoke(position, item, data)
                    notifyDataSetChanged()
                }
            }
        }
    }


    //已经选中的选项
    var selectedKey = "-1"
}
