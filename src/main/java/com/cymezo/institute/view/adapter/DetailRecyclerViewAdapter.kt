/*
 * Puts two URL lists end to end in one RecyclerView with one row layout: the first eleUrls.size
 * positions are e-photos and the rest are print layouts.
 */
package com.cymezo.institute.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cymezo.institute.R

/**
 * The pictures of an order: its e-photos, then its print layouts, each with a label.
 */
class DetailRecyclerViewAdapter(
    private val context: Context,
    private val eleUrls: ArrayList<String>,
    private val printUrls: ArrayList<String>
) : RecyclerView.Adapter<DetailRecyclerViewAdapter.Holder>() {

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.iv_detail_image)
        val label: TextView = itemView.findViewById(R.id.tv_detail_label)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_order_detail_image, parent, false))

    override fun getItemCount(): Int = eleUrls.size + printUrls.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Example: 2 e-photo URLs and 3 print URLs give 5 rows; position 3 lies past eleUrls, so
        // it shows printUrls[1] with the print label.
        val isEle = position < eleUrls.size
        val url = if (isEle) eleUrls[position] else printUrls[position - eleUrls.size]
        holder.label.text = if (isEle) "电子照" else "排版照"
        // into replaces any earlier request on a recycled ImageView.
        Glide.with(context).load(url).into(holder.image)
    }
}
