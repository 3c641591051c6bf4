/*
 * Shows the photos list as a grid and keeps a single selection in the adapter itself. Each tap on
 * a selector redraws the old and the new row and tells the listener whether anything is still
 * selected, so the host can show or hide its bottom bar. selectedPhoto gives the current choice to
 * the host. Images load through Gallery.imageEngine.
 */
package com.cymezo.gallery.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.gallery.Gallery
import com.cymezo.gallery.R
import com.cymezo.gallery.model.Photo

/**
 * The photo grid: a tap on a photo opens it ([PhotoSelectionListener.onPhotoClick]); a tap on its
 * selector selects it (one photo at most) or clears the selection.
 */
class PhotosAdapter(
    private val context: Context,
    private val photos: ArrayList<Photo>,
    private val listener: PhotoSelectionListener
) : RecyclerView.Adapter<PhotosAdapter.PhotoViewHolder>() {

    interface PhotoSelectionListener {
        fun onPhotoClick(photo: Photo)
        fun onToggleBottomBar(isShow: Boolean)
    }

    /**
     * Matched with == on the Photo data class, so two Photo values with equal uri and path count
     * as the same selection.
     */
    private var selected: Photo? = null

    fun selectedPhoto(): Photo? = selected

    class PhotoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivPhoto: ImageView = view.findViewById<ImageView>(R.id.iv_photo)!!
        val ivSelector: ImageView = view.findViewById<ImageView>(R.id.iv_selector)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder =
        PhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_gallery_photo, parent, false))

    override fun getItemCount(): Int = photos.size

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        val photo = photos[position]
        Gallery.imageEngine?.loadPhoto(context, photo.uri, holder.ivPhoto)
        // The icon comes from equality with selected on every bind, which is why a change only
        // needs notifyItemChanged on the affected rows.
        holder.ivSelector.setImageResource(
            if (photo == selected) R.drawable.ic_selector_true_easy_photos else R.drawable.ic_selector_easy_photos
        )
        holder.ivPhoto.setOnClickListener { listener.onPhotoClick(photo) }
        holder.ivSelector.setOnClickListener {
            // Found before selected changes; -1 when nothing was selected or it is no longer in
            // photos. Example: with 2 selected, a tap at 5 redraws 2 and 5; tapping 5 again clears
            // it and notifies row 5 twice.
            val previous = selected?.let { photos.indexOf(it) } ?: -1
            selected = if (photo == selected) null else photo
            if (previous >= 0) notifyItemChanged(previous)
            notifyItemChanged(holder.adapterPosition)
            // True after a new pick, false after the selected photo's selector is tapped again.
            listener.onToggleBottomBar(selected != null)
        }
    }
}
