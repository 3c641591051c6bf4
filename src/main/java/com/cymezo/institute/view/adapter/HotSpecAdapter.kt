/*
 * Binds spec items to list rows. Each row shows a name and a summary line of pixel size,
 * millimetre size and file-size range. The divider is hidden on the last row, and a "new" badge
 * appears only for one specific spec name.
 */
package com.cymezo.institute.view.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.cymezo.institute.R
import com.cymezo.institute.model.bean.apiV2.SpecInfoBean
import com.cymezo.institute.view.adapter.baseAdapter.BaseRecyclerAdapter
import com.cymezo.institute.view.adapter.baseAdapter.BaseViewHolder

class HotSpecAdapter(context: Context, data: List<SpecInfoBean>) :
        BaseRecyclerAdapter<SpecInfoBean>(
                context,
                R.layout.item_hot_spec,
                data
        ) {

    /**
     * Converts a two-entry byte range to kilobytes by integer division, so ["10240","51200"] gives
     * "10 ~ 50 kb". A null list, any size other than 2, or a missing or "0" upper bound returns
     * the fixed text. A missing or "0" lower bound prints 0. Non-numeric entries throw from
     * parseInt.
     */
    private fun getFileSize(fileSize: List<String?>?): String {
        if (fileSize != null && fileSize.size == 2) {
            val minFileSize = when {
                fileSize[0] != null && fileSize[0] != "0" -> {
                    (Integer.parseInt(fileSize[0]!!) / 1024).toString()
                }
                else -> {
                    "0"
                }
            }
            if (fileSize[1] != null && fileSize[1] != "0") {
                val maxFileSize = fileSize[1]?.let { Integer.parseInt(it) / 1024 }
                return "$minFileSize ~ $maxFileSize kb"
            }
        }
        return "大于10 kb"

    }

    /**
     * Builds text such as "295 x 413px | 25 x 35mm | 10 ~ 50 kb". Missing params show 0, but a
     * size list with fewer than two entries throws on get.
     */
    private fun getSpec(bean: SpecInfoBean): CharSequence {
        return StringBuilder().apply {
            append(bean.photo_params?.px_size?.get(0) ?: "0")
            append(" x ")
            append(bean.photo_params?.px_size?.get(1) ?: "0")
            append("px | ")
            append(bean.photo_params?.mm_size?.get(0) ?: "0")
            append(" x ")
            append(bean.photo_params?.mm_size?.get(1) ?: "0")
            append("mm | ")
            append(getFileSize(bean.photo_params?.file_size))
        }
    }

    public override fun convert(holder: BaseViewHolder, position: Int, item: SpecInfoBean, listSize: Int) {
        holder.itemView.findViewById<TextView>(R.id.tvSpecName).text = item.photo_params?.spec_name
        holder.itemView.findViewById<TextView>(R.id.tvSpec).text = getSpec(item)
        holder.itemView.findViewById<View>(R.id.line).visibility = if (position == listSize - 1) View.GONE else View.VISIBLE
        // Elvis binds tighter than ==, so this is just spec_name == the literal, and a null name
        // hides the badge.
        holder.itemView.findViewById<ImageView>(R.id.ivNew).visibility = if (item.photo_params?.spec_name ?: null == "结婚照") {
            View.VISIBLE
        } else {
            View.GONE
        }
    }
}
