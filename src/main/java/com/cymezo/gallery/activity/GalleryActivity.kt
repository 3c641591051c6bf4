/*
 * Lets the user pick one photo from the device's albums and hands the choice back through
 * Gallery.photo before closing. Albums are loaded by GalleryViewModel.query only once
 * write-storage permission is held. Its album result fills two lists that are changed in place and
 * back a three-column photo grid and an album list. Picking an album swaps the grid's contents,
 * and the album list slides and fades in or out through animator sets built on first use. A
 * selection is confirmed with the done button, or opened in PreviewActivity, whose OK result
 * counts as the choice too.
 */
package com.cymezo.gallery.activity

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.ScaleAnimation
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.gyf.immersionbar.ImmersionBar
import com.cymezo.gallery.Gallery
import com.cymezo.gallery.R
import com.cymezo.gallery.adapter.AlbumItemsAdapter
import com.cymezo.gallery.adapter.PhotosAdapter
import com.cymezo.gallery.model.AlbumItem
import com.cymezo.gallery.model.AlbumResult
import com.cymezo.gallery.model.Photo
import com.cymezo.gallery.viewmodel.GalleryViewModel
import kotlinx.android.synthetic.main.activity_gallery_main.*

class GalleryActivity : AppCompatActivity(R.layout.activity_gallery_main) {
    // Request code matched in onRequestPermissionsResult so that only this activity's storage
    // request triggers a query.
    private val requestPermissionCode = 2020

    private val model by viewModels<GalleryViewModel>()
    // Backing lists are handed to the adapters by reference, so they are cleared and refilled in
    // place and never reassigned. Each refill is followed by notifyDataSetChanged.
    private val photos = arrayListOf<Photo>()
    private val albums = arrayListOf<AlbumItem>()

    private val photosAdapterListener = object : PhotosAdapter.PhotoSelectionListener {
        override fun onPhotoClick(photo: Photo) {
            startActivityForResult(Intent(this@GalleryActivity, PreviewActivity::class.java).putExtra("photo", photo), requestPreviewCode)
        }

        // Plays the scale animation only when tv_done actually changes visibility, so repeated
        // calls with the same flag do not replay it. tv_preview follows the same visibility
        // without animation.
        override fun onToggleBottomBar(isShow: Boolean) {
            if (isShow) {
                if (tv_done.visibility != View.VISIBLE){
                    val anim = ScaleAnimation(0f, 1f, 0f, 1f).apply {
                        duration = 200
                    }
                    tv_done.startAnimation(anim)
                }
                tv_done.visibility = View.VISIBLE
                tv_preview.visibility = View.VISIBLE
            } else {
                if (tv_done.visibility == View.VISIBLE){
                    val anim = ScaleAnimation(1f, 0f, 1f, 0f).apply {
                        duration = 200
                    }
                    tv_done.startAnimation(anim)
                }
                tv_done.visibility = View.GONE
                tv_preview.visibility = View.GONE
            }
        }
    }

    // This is declared after the listener that uses it, but it is read only when a photo is
    // clicked, by which time construction has finished.
    private val requestPreviewCode = 2021

    private val albumItemsAdapterListener = object : AlbumItemsAdapter.AlbumSelectListener {
        override fun onAlbumSelected(position: Int) {
            val album = model.album.value
            // The bounds check skips out-of-range positions. For example, with 3 albums position 3
            // leaves the grid unchanged, but the list is still closed below.
            if (album != null && position < album.albums().size) {
                photos.clear()
                photos.addAll(album.albums()[position].photos())
                rv_photos.adapter?.notifyDataSetChanged()
            }
            if (root_view_album_items.visibility == View.VISIBLE) {
                toggleAlbumList()
            }
        }
    }

    private fun initView() {
        rv_photos.layoutManager = GridLayoutManager(this, 3)
        rv_photos.adapter = PhotosAdapter(this, photos, photosAdapterListener)

        rv_album_items.layoutManager = LinearLayoutManager(this)
        rv_album_items.adapter = AlbumItemsAdapter(this, albums, albumItemsAdapterListener)
        tv_album_items.setOnClickListener {
            toggleAlbumList()
        }
        // Turning off change animations makes a changed photo cell redraw in place instead of
        // cross-fading.
        val itemAnimator = rv_photos.itemAnimator as SimpleItemAnimator?
        itemAnimator?.supportsChangeAnimations = false

        iv_back.setOnClickListener {
            finish()
        }
        tv_done.setOnClickListener {
            // With no selected photo, the click does nothing and the activity stays open.
            val selectedPhoto = (rv_photos.adapter as PhotosAdapter?)?.selectedPhoto()
            if (selectedPhoto != null) {
                Gallery.photo.value = selectedPhoto
                finish()
            }
        }
        tv_preview.setOnClickListener {
            val selectedPhoto = (rv_photos.adapter as PhotosAdapter?)?.selectedPhoto()
            if (selectedPhoto != null) {
                this.startActivityForResult(Intent(this, PreviewActivity::class.java).putExtra("photo", selectedPhoto), requestPreviewCode)
            }
        }
    }

    private var animHide: AnimatorSet? = null
    private var animShow: AnimatorSet? = null

    private fun newHideAnim() {
        // The bottom bar's top offset is read once, when this animator is built, so later layout
        // changes do not alter the slide distance. Only the slide gets 200 ms; the fade keeps the
        // animator's default length.
        val translationY = ObjectAnimator.ofFloat(rv_album_items, "translationY", 0f, m_bottom_bar.top.toFloat())
        val alpha = ObjectAnimator.ofFloat(root_view_album_items, "alpha", 1f, 0f)
        translationY.duration = 200
        animHide = AnimatorSet().apply {
            addListener(object : AnimatorListenerAdapter() {
                // The list becomes GONE only after the fade finishes, so it stays visible while it
                // animates out.
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    root_view_album_items.visibility = View.GONE
                }
            })
            interpolator = AccelerateInterpolator()
            play(translationY).with(alpha)
        }
    }

    private fun newShowAnim() {
        val translationY = ObjectAnimator.ofFloat(rv_album_items, "translationY", m_bottom_bar.top.toFloat(), 0f)
        val alpha = ObjectAnimator.ofFloat(root_view_album_items, "alpha", 0f, 1f)
        translationY.duration = 300
        animShow = AnimatorSet().apply {
            interpolator = AccelerateDecelerateInterpolator()
            play(translationY).with(alpha)
        }
    }

    // The custom transition also runs when finish is called after a done click or a preview
    // result.
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.anim_activity_fade_in_alpha, R.anim.anim_activity_fade_out_translate)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
                .statusBarDarkFont(Gallery.statusBarDarkFont)
                .titleBar(m_tool_bar)
                .init()
        // The observer is registered before initView sets the adapters, which is why the notify
        // calls are null-safe. The isEmpty check guards the index 0 used to fill the grid from the
        // first album.
        model.album.observe(this, Observer<AlbumResult> {
            if (it != null && !it.isEmpty()) {
                photos.clear()
                photos.addAll(it.albums()[0].photos())
                rv_photos.adapter?.notifyDataSetChanged()
                albums.clear()
                albums.addAll(it.albums())
                rv_album_items.adapter?.notifyDataSetChanged()
            }
        })
        initView()

        // Without the permission, nothing is queried here. The query then waits for
        // onRequestPermissionsResult, and a denial leaves both lists empty.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            model.query(this)
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestPermissionCode)
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with any other request code, a non-OK result, or no photo extra are ignored, and
        // the activity stays open.
        if (requestCode == requestPreviewCode && resultCode == RESULT_OK) {
            val photo = data?.getParcelableExtra<Photo>("photo")
            if (photo != null) {
                Gallery.photo.value = photo
                finish()
            }
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == requestPermissionCode) {
            // The permission is checked again instead of reading grantResults, so the query runs
            // whenever permission is held at this point.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                model.query(this)
            }
        }
    }

    // isShow tells whether the album list is currently shown: if so it is hidden, otherwise shown
    private fun toggleAlbumList(isShow: Boolean = root_view_album_items.visibility == View.VISIBLE) {
        // Animator sets are created on first use and then reused for every later toggle.
        if (isShow) {
            if (animHide == null) {
                newHideAnim()
            }
            animHide!!.start()
        } else {
            // The view is made visible before the show animation starts so that the fade-in can be
            // seen.
            root_view_album_items.visibility = View.VISIBLE
            if (animShow == null) {
                newShowAnim()
            }
            animShow!!.start()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back closes an open album list first and consumes the event. A second back press then
        // goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (root_view_album_items.visibility == View.VISIBLE) {
                toggleAlbumList()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }


}
