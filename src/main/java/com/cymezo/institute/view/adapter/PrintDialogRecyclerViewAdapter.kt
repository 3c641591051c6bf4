/*
 * Sizes each card in onCreateViewHolder from the list's height and the one shared pxSize aspect,
 * so all cards are the same size; onBindViewHolder then only loads the URL into the card.
 */
package com.cymezo.institute.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cymezo.institute.R

/**
 * The photos to choose from for printing, one per background, in the print dialog's carousel. Each
 * card has the photo's aspect (pxSize: width, height) and two thirds of the list's height.
 */
class PrintDialogRecyclerViewAdapter(
    private val context: Context,
    private val urls: ArrayList<String>,
    private val pxSize: ArrayList<String>,
    private val recyclerView: RecyclerView
) : RecyclerView.Adapter<PrintDialogRecyclerViewAdapter.Holder>() {

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val photo: ImageView = itemView.findViewById(R.id.iv_print_photo)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_print_dialog, parent, false)
        // Before layout the list's height is 0, so a third of the screen height is used instead;
        // for example, a 900px list gives cards 600px tall.
        val height = (recyclerView.height.takeIf { it > 0 } ?: context.resources.displayMetrics.heightPixels / 3) * 2 / 3
        val w = pxSize.getOrNull(0)?.toFloatOrNull()
        val h = pxSize.getOrNull(1)?.toFloatOrNull()
        view.layoutParams = view.layoutParams.apply {
            this.height = height
            // The width keeps the photo's aspect: pxSize 295 by 413 at a height of 600 gives
            // 600*295/413 = 428px; an unreadable or zero height falls back to 3:4, which is 450px.
            this.width = if (w != null && h != null && h > 0) (height * w / h).toInt() else height * 3 / 4
        }
        return Holder(view)
    }

    override fun getItemCount(): Int = urls.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        Glide.with(context).load(urls[position % urls.size]).into(holder.photo)
    }
}
