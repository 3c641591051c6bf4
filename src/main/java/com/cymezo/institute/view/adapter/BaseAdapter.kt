package com.cymezo.institute.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter over its own copy of a list (setData): each row is the given layout,
 * filled by convert. listener is for subclasses to report a row's choice (position, row view, item).
 */
abstract class BaseAdapter<T>(@LayoutRes private val layout: Int) : RecyclerView.Adapter<BaseAdapter.Holder>() {

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    protected val items = ArrayList<T>()

    var listener: ((position: Int, view: View, data: T) -> Unit)? = null

    fun setOnItemClickListener(listener: (position: Int, view: View, data: T) -> Unit) {
        this.listener = listener
    }

    fun setData(list: List<T>?) {
        items.clear()
        if (list != null) items.addAll(list)
        notifyDataSetChanged()
    }

    fun getData(): List<T> = items

    abstract fun convert(item: View, data: T, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(layout, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        convert(holder.itemView, items[position], position)
    }

    override fun getItemCount(): Int = items.size
}
