/*
 * Binds each AlbumItem of the given list to a row inflated from item_gallery_album and reports
 * taps by index. The cover goes through Gallery.imageEngine, so rows show no cover while that
 * engine is null. The listener gets the row's position, not the album, and must resolve it against
 * the same list.
 */
package com.cymezo.gallery.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.gallery.Gallery
import com.cymezo.gallery.R
import com.cymezo.gallery.model.AlbumItem

/** The album list: cover, name and photo count; a tap reports the album's position. */
class AlbumItemsAdapter(
    private val context: Context,
    private val albums: ArrayList<AlbumItem>,
    private val listener: AlbumSelectListener
) : RecyclerView.Adapter<AlbumItemsAdapter.AlbumViewHolder>() {

    /**
     * Only the index is passed, so the caller needs the list it gave this adapter to find the
     * album.
     */
    interface AlbumSelectListener {
        fun onAlbumSelected(position: Int)
    }

    class AlbumViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! makes a layout without these ids fail when the holder is created rather than at
         * bind time.
         */
        val ivCover: ImageView = view.findViewById<ImageView>(R.id.iv_album_cover)!!
        val tvName: TextView = view.findViewById<TextView>(R.id.tv_album_name)!!
        val tvCount: TextView = view.findViewById<TextView>(R.id.tv_album_photos_count)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder =
        AlbumViewHolder(LayoutInflater.from(context).inflate(R.layout.item_gallery_album, parent, false))

    override fun getItemCount(): Int = albums.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {
        val album = albums[position]
        Gallery.imageEngine?.loadPhoto(context, album.coverImageUri, holder.ivCover)
        holder.tvName.text = album.name
        // The count is the album's photo list size at bind time; photos added later show only
        // after the row is rebound.
        holder.tvCount.text = album.photos().size.toString()
        // adapterPosition is read at tap time, so a row that moved since binding reports where it
        // is now; it is RecyclerView.NO_POSITION (-1) while the row is being removed.
        holder.itemView.setOnClickListener { listener.onAlbumSelected(holder.adapterPosition) }
    }
}
