package com.cymezo.IDPhotoVerify.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

/**
 * The made ID photos (one per background colour; paths on the backend) in the preview's carousel.
 * Each card has the photo's aspect (size: width, height in px) and two thirds of the list's height.
 * A tap reports the photo's path, the adapter position and the index in the list.
 */
class PrintPreviewRecyclerViewAdapter(
    private val context: Context,
    private var list: List<String>,
    private val size: List<Int>,
    private val recyclerView: RecyclerView
) : RecyclerView.Adapter<PrintPreviewRecyclerViewAdapter.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(url: String, originPosition: Int, realPosition: Int)
    }

    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun setData(list: List<String>) {
        this.list = list
        notifyDataSetChanged()
    }

    class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val height = (recyclerView.height.takeIf { it > 0 } ?: context.resources.displayMetrics.heightPixels / 3) * 2 / 3
        val w = size.getOrNull(0)
        val h = size.getOrNull(1)
        val width = if (w != null && h != null && h > 0) height * w / h else height * 3 / 4
        val image = ImageView(context)
        image.layoutParams = RecyclerView.LayoutParams(width, height)
        image.scaleType = ImageView.ScaleType.FIT_CENTER
        return Holder(image)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val realPosition = position % list.size
        val url = list[realPosition]
        Glide.with(context).load(HOST + url).into(holder.image)
        holder.image.setOnClickListener {
            listener?.onItemClick(url, holder.adapterPosition, holder.adapterPosition % list.size)
        }
    }

    companion object {
        private const val HOST = "http://api.app-backend.example/"
    }
}
