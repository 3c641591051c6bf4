/*
 * Caches views by id in a SparseArray, so findViewById runs once per id per row, and adds chained
 * setters for text and Glide images on top of getView.
 */
package com.cymezo.institute.view.adapter.baseAdapter

import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

/**
 * A row of a BaseRecyclerAdapter; looks its views up once.
 */
class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val views = SparseArray<View>()

    @Suppress("UNCHECKED_CAST")
    fun <V : View> getView(@IdRes id: Int): V {
        var view = views.get(id)
        if (view == null) {
            view = itemView.findViewById(id)
            views.put(id, view)
        }
        // The cast is unchecked, so asking for the wrong view class fails only where the caller
        // uses the result.
        return view as V
    }

    fun setText(@IdRes id: Int, text: CharSequence?): BaseViewHolder {
        getView<TextView>(id).text = text
        return this
    }

    /** Loads the picture at url into the ImageView id. */
    fun setImage(@IdRes id: Int, url: String?): BaseViewHolder {
        Glide.with(itemView).load(url).into(getView<ImageView>(id))
        return this
    }
}
