/*
 * Displays one community photo passed in as a serialized bean under the "data" extra: Glide loads
 * its url into the image, and member_info becomes the caption. The bean's state picks the buttons:
 * state 1 offers two review choices that return result code 2468 to the caller, state 2 leaves a
 * single close button, and state 3 shows none. Taps on the surrounding layout or scroll view close
 * the screen, while the image and caption get tracking-only listeners so their taps are consumed.
 */
package com.cymezo.group.ui.activity

import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.annotation.RequiresApi

import com.bumptech.glide.Glide
import com.cymezo.group.network.bean.CommunityPhotoDetailsBean
import com.cymezo.institute.R
import com.cymezo.institute.view.base.BaseActivity

class CommunityImageActivity : BaseActivity() {

    override fun getView(): Int {
        return R.layout.activity_community_image
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun initUI() {
        // The cast throws if the extra is absent or of another type, so every caller must supply
        // this bean.
        val data = intent.getSerializableExtra("data") as CommunityPhotoDetailsBean
        Glide.with(this).load(data.url).into(findViewById<ImageView>(R.id.group_iv_image))

        findViewById<TextView>(R.id.group_tv_image).apply {
            text = data.member_info
        }

        when (data.state) {
            1 -> {
                // The two result extras carry opposite values, so the caller tells the choices
                // apart by which flag is true; setResult runs before onBackPressed so the result
                // is in place when the screen finishes.
                findViewById<TextView>(R.id.button_1).setOnClickListener {
                    val intent = Intent().apply {
                        putExtra("returnPhotos", true)
                        putExtra("reviewPassed", false)
                        putExtra("memberId", data.member_id)
                    }
                    setResult(2468, intent)
                    onBackPressed()
                }
                findViewById<TextView>(R.id.button_2).setOnClickListener {
                    val intent = Intent().apply {
                        putExtra("returnPhotos", false)
                        putExtra("reviewPassed", true)
                        putExtra("memberId", data.member_id)
                    }
                    setResult(2468, intent)
                    onBackPressed()
                }
            }
            2 -> {
                findViewById<TextView>(R.id.button_1).visibility = View.GONE
                findViewById<View>(R.id.view2).visibility = View.GONE
                findViewById<TextView>(R.id.button_2).apply {
                    text = "关闭"
                    setOnClickListener {
                        onBackPressed()
                    }
                }
            }
            // A state other than 1, 2 or 3 leaves both buttons as the layout defines them, with no
            // click listeners.
            3 -> {
                findViewById<View>(R.id.view2).visibility = View.GONE
                findViewById<TextView>(R.id.button_1).apply {
                    visibility = View.GONE
                }
                findViewById<TextView>(R.id.button_2).apply {
                    visibility = View.GONE
                }
            }
        }
        findViewById<LinearLayout>(R.id.cl_parent).setOnClickListener {
            onBackPressed()
        }
        findViewById<ScrollView>(R.id.scroll_view).setOnClickListener {
            onBackPressed()
        }
        // Consume clicks on the image and text so they don't close the screen
        findViewById<ImageView>(R.id.group_iv_image).setOnClickListener(
            ImageTrackListener
        )
        findViewById<TextView>(R.id.group_tv_image).setOnClickListener(
            TextTrackListener
        )
    }
}
