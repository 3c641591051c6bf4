package com.cymezo.invoice.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** A list of [T] shown with one row layout; [convert] fills a row, a tap on a row goes to the item click listener. */
abstract class BaseAdapter<T>(private val layout: Int) : RecyclerView.Adapter<BaseAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    protected val dataList = mutableListOf<T>()

    /** The rows; setting it replaces them and redraws the list. */
    var data: List<T>
        get() = dataList
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            dataList.clear()
            dataList.addAll(value)
            notifyDataSetChanged()
        }

    private var itemClickListener: ((view: View, position: Int, item: T) -> Unit)? = null

    fun setOnItemClickListener(block: (view: View, position: Int, item: T) -> Unit) {
        itemClickListener = block
    }

    abstract fun convert(item: View, data: T, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(layout, parent, false))

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = dataList[position]
        holder.itemView.setOnClickListener { itemClickListener?.invoke(it, position, item) }
        convert(holder.itemView, item, position)
    }
}
