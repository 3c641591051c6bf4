/*
 * Lists the title and value pairs that SpecWeight derives from a Spec, one pair per row, and can
 * switch between a collapsed and an expanded view. The full lists come from assembleTitle and
 * assembleContent. The rows actually displayed come from the titleShown and namesShown copies.
 * show() copies every pair into those lists and hide() cuts them back to five, and both then call
 * notifyDataSetChanged so the list redraws. getCount follows the displayed lists, while
 * getTotalCount reports the full number of titles whatever the state.
 */
package com.cymezo.IDPhotoVerify.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.cymezo.IDPhotoVerify.R
import com.cymezo.IDPhotoVerify.model.bean.Spec
import com.cymezo.IDPhotoVerify.model.viewmodel.SpecWeight

class SpecInfoAdapter(context: Context, spec: Spec) : BaseAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Tracks whether the full list is displayed; show() sets it to true and hide() sets it to
     * false.
     */
    private var shown = false

    private val specWeight = SpecWeight(spec)

    private val titles = specWeight.assembleTitle()
    /**
     * Titles and names are read in parallel by index, so both must hold at least five entries or
     * the init block and hide() throw IndexOutOfBoundsException.
     */
    private val names = specWeight.assembleContent()

    private val titleShown = mutableListOf<String>()
    private val namesShown = mutableListOf<String>()

    private fun setShown(shown: Boolean) {
        this.shown = shown
    }

    // Only the first five entries are listed until show() is called
    init {
        for (i in 0..4) {
            titleShown.add(titles[i])
            namesShown.add(names[i])
        }
    }

    fun isShown(): Boolean {
        return shown
    }

    fun getTotalCount(): Int {
        return titles.size
    }

    override fun getCount(): Int {
        return titleShown.size
    }

    override fun getItem(position: Int): Any {
        return titleShown[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Inflates a row only when no recycled view is passed in, and otherwise reuses the ViewHolder
     * stored in the view's tag.
     */
    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        val v: View
        if (view == null) {
            v = inflater.inflate(R.layout.item_spec_info, parent, false)
            holder = ViewHolder()
            holder.name = v.findViewById<View>(R.id.item_spec_info_name) as TextView
            holder.value = v.findViewById<View>(R.id.item_spec_info_value) as TextView
            v.tag = holder
        } else {
            v = view
            holder = view.tag as ViewHolder
        }
        // The two displayed lists are always filled and cleared together, so a position valid for
        // one is valid for the other.
        holder.name!!.text = titleShown[position]
        holder.value!!.text = namesShown[position]
        return v
    }

    fun show() {
        shown = true
        titleShown.clear()
        namesShown.clear()
        titleShown.addAll(titles)
        namesShown.addAll(names)
        notifyDataSetChanged()
    }

    fun hide() {
        shown = false
        titleShown.clear()
        namesShown.clear()
        for (i in 0..4) {
            titleShown.add(titles[i])
            namesShown.add(names[i])
        }
        notifyDataSetChanged()
    }

    private inner class ViewHolder {
        var name: TextView? = null
        var value: TextView? = null
    }


}
