package com.cymezo.institute.view.adapter.baseAdapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter over the caller's list (changes to it show after notifyDataSetChanged).
 * Each row is layoutId, filled by convert; a tap on a row reaches the OnItemClickListener.
 */
abstract class BaseRecyclerAdapter<T>(
    context: Context,
    @LayoutRes private val layoutId: Int,
    private val data: List<T>
) : RecyclerView.Adapter<BaseViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    private var onItemClickListener: OnItemClickListener<T>? = null

    open fun setOnItemClickListener(listener: OnItemClickListener<T>?) {
        onItemClickListener = listener
    }

    abstract fun convert(holder: BaseViewHolder, position: Int, item: T, listSize: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        BaseViewHolder(inflater.inflate(layoutId, parent, false))

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data[position]
        holder.itemView.setOnClickListener { v ->
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) onItemClickListener?.onItemClick(v, pos, data[pos])
        }
        convert(holder, position, item, data.size)
    }

    override fun getItemCount(): Int = data.size
}
