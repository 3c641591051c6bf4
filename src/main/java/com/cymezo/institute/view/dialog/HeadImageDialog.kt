package com.cymezo.institute.view.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.cymezo.institute.R
import com.cymezo.institute.view.base.BaseDialog

/**
 * Shows the head images of an order (the photos of the preferential service), one under another.
 */
class HeadImageDialog(context: Context, private val images: ArrayList<String>) : BaseDialog(context) {

    override fun getViewId(): Int = R.layout.dialog_head_image

    override fun initUI() {
        val list = findViewById<LinearLayout>(R.id.ll_head_images)
        val height = (160 * resources.displayMetrics.density).toInt()
        images.forEach { url ->
            val imageView = ImageView(context)
            imageView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height).apply {
                topMargin = height / 16
            }
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            list.addView(imageView)
            Glide.with(context).load(url).into(imageView)
        }
    }

    override fun initEvent() {
        findViewById<ImageView>(R.id.iv_head_close).setOnClickListener { dismiss() }
    }
}
