/*
 * Supplies a RecyclerView adapter whose subclasses give only a layout id, a holder factory and a
 * bind step, while this class inflates rows, counts items and attaches an optional item click
 * listener.
 */
package com.cymezo.IDPhotoVerify.adapter.base

import android.annotation.SuppressLint
import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class RecyclerBaseAdapter<in V, T: RecyclerView.ViewHolder>(
    private val mContext: Context,
    private val mDataList: List<V>?) : RecyclerView.Adapter<T>() {

    abstract fun getLayoutResId(): Int

    abstract fun getViewHolder(v: View, viewType: Int): T

    abstract fun bindCustomHolder(viewHolder: T, t: V, position: Int)

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): T {
        // Passing the parent with attachToRoot false gives the row layout params from the parent
        // but leaves attaching the view to RecyclerView.
        val v = LayoutInflater.from(mContext).inflate(getLayoutResId(), viewGroup, false)
        return getViewHolder(v, viewType)
    }

    override fun onBindViewHolder(holder: T, @SuppressLint("RecyclerView") position: Int) {
        // The listener is read at bind time, so rows bound before setOnItemClickListener get no
        // click handler until they are bound again.
        if (listener != null) {
            holder.itemView.setOnClickListener{
                listener!!.OnRecyclerItemClick(it, position)
            }
        }

        bindCustomHolder(holder, mDataList!![position], position)
    }

    private var listener: RecyclerItemClickListener? = null
    fun setOnItemClickListener(listener: RecyclerItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so onBindViewHolder is never called for any position.
        return mDataList?.size ?: 0
    }


}
