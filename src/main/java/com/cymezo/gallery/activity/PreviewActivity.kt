/*
 * Shows one photo full screen and lets the user confirm it or back out. The `Photo` arrives in the
 * launching intent's "photo" extra and is loaded into the zoomable view through the configured
 * image engine. The selector icon flips `isSelected`, which hides or shows the done button with a
 * short scale animation. Pressing done sends the same `Photo` back under the "photo" key with
 * `RESULT_OK`. Pressing back finishes with no result set.
 */
package com.cymezo.gallery.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.ScaleAnimation
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.github.chrisbanes.photoview.PhotoView
import com.gyf.immersionbar.ImmersionBar
import com.cymezo.gallery.Gallery
import com.cymezo.gallery.R
import com.cymezo.gallery.model.Photo
import com.cymezo.gallery.view.PressedTextView

class PreviewActivity : AppCompatActivity(R.layout.activity_gallery_preview) {
    /**
     * Starts true, so the screen opens in the selected state and the first tap on the selector
     * moves it to unselected.
     */
    private var isSelected = true

    private fun toggleSelector() {
        if (isSelected) {
            isSelected = false
            findViewById<ImageView>(R.id.iv_selector).setImageResource(R.drawable.ic_selector_easy_photos)
            // The shrink animation runs only when the button is actually on screen, so it never
            // plays on a view that is already gone.
            if (findViewById<PressedTextView>(R.id.tv_done).visibility == View.VISIBLE) {
                // Scales from full size to zero on both axes around the default top-left pivot,
                // over the 200 ms set below.
                val animation = ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f)
                animation.duration = 200L
                findViewById<PressedTextView>(R.id.tv_done).startAnimation(animation)
            }
            findViewById<PressedTextView>(R.id.tv_done).visibility = View.GONE
        } else {
            isSelected = true
            findViewById<ImageView>(R.id.iv_selector).setImageResource(R.drawable.ic_selector_true_easy_photos)
            // The grow animation runs only when the button was hidden, mirroring the shrink check
            // above.
            if (findViewById<PressedTextView>(R.id.tv_done).visibility == View.GONE) {
                val animation = ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f)
                animation.duration = 200L
                findViewById<PressedTextView>(R.id.tv_done).startAnimation(animation)
            }
            findViewById<PressedTextView>(R.id.tv_done).visibility = View.VISIBLE
        }
    }

    private var photo: Photo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).titleBar(findViewById<ConstraintLayout>(R.id.m_top_bar)).statusBarDarkFont(
            Gallery.statusBarDarkFont
        ).init()

        // The caller must supply this extra, because the `!!` on the next line throws if it is
        // missing.
        photo = intent.getParcelableExtra("photo")
        // If no image engine is configured, the safe call skips loading and the view stays empty.
        Gallery.imageEngine?.loadPhoto(this@PreviewActivity, photo!!.uri, findViewById<PhotoView>(R.id.photo_view))
        findViewById<PressedTextView>(R.id.tv_done).setOnClickListener {
            val intent = Intent()
            // The result uses the same "photo" key as the incoming extra, so the caller reads it
            // back the way it sent it.
            intent.putExtra("photo", photo)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        findViewById<ImageView>(R.id.iv_selector).setOnClickListener {
            toggleSelector()
        }
        // No result is set here, so the caller receives the default cancelled result.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }
}
