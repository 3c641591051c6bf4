/*
 * Base for the ListView adapters. It holds one nullable list, exposed under two names that read
 * and write the same field, and counts that list as empty when it is null. It uses the position as
 * the item id and passes getView on to the subclass's getAbsView.
 */
package com.cymezo.IDPhotoVerify.adapter.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

/**
 * A ListView adapter over a list the subclass may replace; subclasses draw the rows.
 */
abstract class AdapterBase<T>(context: Context, list: List<T>?) : BaseAdapter() {
    /**
     * Created once from the constructor's context, for subclasses to inflate their rows.
     */
    protected val inflater: LayoutInflater = LayoutInflater.from(context)

    var dataList: List<T>? = list

    /** The same list as dataList. */
    protected var mDataList: List<T>?
        get() = dataList
        set(value) {
            dataList = value
        }

    abstract fun getAbsView(position: Int, convertView: View?, parent: ViewGroup): View

    /**
     * A null list shows zero rows.
     */
    override fun getCount(): Int = dataList?.size ?: 0

    override fun getItem(position: Int): Any? = dataList?.get(position)

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
            getAbsView(position, convertView, parent)
}
