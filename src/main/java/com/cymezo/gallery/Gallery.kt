package com.cymezo.gallery

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.cymezo.gallery.activity.GalleryActivity
import com.cymezo.gallery.model.Photo

/**
 * Entry of the photo picker: `Gallery.with(activity).pick { photo -> }` opens [GalleryActivity];
 * the photo the user accepts there is published through [photo] and handed to the callback once,
 * when the calling activity is started again.
 */
class Gallery private constructor(private val activity: ComponentActivity) {

    /** Something that shows a local photo in an image view (preview and grid). */
    interface ImageEngine {
        fun loadPhoto(context: Context, uri: Uri, view: ImageView)
    }

    companion object {
        /** The photo chosen in the gallery screens; null while none is waiting for its caller. */
        val photo = MutableLiveData<Photo?>()

        var statusBarDarkFont: Boolean = true

        var imageEngine: ImageEngine? = object : ImageEngine {
            override fun loadPhoto(context: Context, uri: Uri, view: ImageView) {
                Glide.with(context).load(uri).into(view)
            }
        }

        fun with(activity: ComponentActivity): Gallery = Gallery(activity)
    }

    fun start(callback: (Photo) -> Unit) {
        photo.value = null
        photo.removeObservers(activity)
        photo.observe(activity, object : Observer<Photo?> {
            override fun onChanged(it: Photo?) {
                if (it != null) {
                    photo.removeObserver(this)
                    photo.value = null
                    callback(it)
                }
            }
        })
        activity.startActivity(Intent(activity, GalleryActivity::class.java))
    }

    fun select(callback: (Photo) -> Unit) = start(callback)

    fun pick(callback: (Photo) -> Unit) = start(callback)

    fun pickPhoto(callback: (Photo) -> Unit) = start(callback)

    fun selectPhoto(callback: (Photo) -> Unit) = start(callback)
}
