/*
 * A ListView BaseAdapter over a fixed list of SpecResult. getView reuses the recycled row it is
 * given, keeps that row's views in a ViewHolder stored as the row's tag, and fills them from
 * results[position]. Item ids are simply the positions.
 */
package com.cymezo.institute.view.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.cymezo.institute.R
import com.cymezo.institute.model.bean.apiV2.SpecResult

/**
 * Rows of a compliance check: each item's name, the spec's standard with the photo's value, and
 * pass (black) or fail (red).
 */
class DetectionInfoAdapter(context: Context, private val results: List<SpecResult>) : BaseAdapter() {

    private val inflater = LayoutInflater.from(context)

    private class ViewHolder(view: View) {
        val title: TextView = view.findViewById(R.id.item_detection_info_title)
        val name: TextView = view.findViewById(R.id.item_detection_info_name)
        val result: TextView = view.findViewById(R.id.item_detection_info_result)
    }

    override fun getCount(): Int = results.size

    override fun getItem(position: Int): Any = results[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A newly inflated row gets its ViewHolder as its tag straight away, so the cast below
        // holds for new rows as well as recycled ones.
        val view = convertView ?: inflater.inflate(R.layout.item_detection_info, parent, false).also {
            it.tag = ViewHolder(it)
        }
        val holder = view.tag as ViewHolder
        val item = results[position]
        holder.title.text = item.name ?: ""
        // Only the parts that are present are joined with two spaces: standard A with value B
        // gives both labelled parts, one null drops that part, and both null leave the line empty.
        holder.name.text = listOfNotNull(item.standard?.let { "标准：$it" }, item.value?.let { "照片：$it" }).joinToString("  ")
        holder.result.text = if (item.pass) "通过" else "不通过"
        holder.result.setTextColor(Color.parseColor(if (item.pass) "#000000" else "#ff4e72"))
        return view
    }
}
