/*
 * The screen's work runs through ShapeCameraViewModel LiveData registered in initUI. Model photos
 * fill a horizontal list, and the chosen one is shown as the pose. A taken picture or an album
 * photo is uploaded as JPEG or raw file bytes. A successful upload triggers the portrait request,
 * and its result opens ShapeEditActivity. The progress bar started for an album upload is
 * dismissed when the upload fails, when the portrait result arrives, or when the view model
 * reports an error.
 */
package com.cymezo.shape.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cymezo.gallery.Gallery
import com.cymezo.institute.R
import com.cymezo.institute.model.bean.apiV2.handling
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.view.activity.AbstractCameraActivity
import com.cymezo.institute.view.activity.WebPageActivity
import com.cymezo.institute.view.adapter.baseAdapter.OnItemClickListener
import com.cymezo.shape.network.ShapeInjectorUtil
import com.cymezo.shape.network.bean.ShapeModelBean
import com.cymezo.shape.ui.uiModel.ShapeCameraViewModel
import com.cymezo.shape.uiComponent.adapter.AdapterShapeModel
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Portrait camera: the user copies the pose of a model photo, takes a selfie (or picks a photo), which is
 * uploaded and made into a portrait; the portrait opens in ShapeEditActivity.
 */
class ShapeCameraActivity : AbstractCameraActivity() {

    /**
     * Lazy, so findViewById runs at first use and not at construction, when the activity has no
     * layout yet.
     */
    override val cameraView: TextureView by lazy { findViewById<TextureView>(R.id.shape_camera_view) }

    private val model: ShapeCameraViewModel by lazy { ShapeInjectorUtil.getShapeCameraVMFactory(this) }

    /**
     * Selection is kept on the items' isSelected, so selectModel changes items in place and the
     * adapter only needs a redraw.
     */
    private val shapeModels = mutableListOf<ShapeModelBean.GroundValue>()

    /**
     * Stays null until the link request succeeds, and the course button falls back to fetching it
     * again.
     */
    private var courseUrl: String? = null

    override fun getView(): Int = R.layout.activity_shape_camera

    override fun initUI() {
        val rvModels = findViewById<RecyclerView>(R.id.rv_shape_models)
        rvModels.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        // Each emission replaces the list and builds a fresh adapter, preselecting the first
        // model. For [a, b, c], a is shown over the preview; an empty list leaves the pose image
        // as it was.
        model.shapeModels.observe(this) { rp ->
            rp.handling({
                shapeModels.clear()
                shapeModels.addAll(rp.result?.models.orEmpty())
                if (shapeModels.isNotEmpty()) selectModel(0)
                val adapter = AdapterShapeModel(this, shapeModels)
                adapter.setOnItemClickListener(object : OnItemClickListener<ShapeModelBean.GroundValue> {
                    override fun onItemClick(view: View, position: Int, item: ShapeModelBean.GroundValue) {
                        selectModel(position)
                        // The whole list is redrawn because selecting one row also clears
                        // isSelected on every other row.
                        adapter.notifyDataSetChanged()
                    }
                })
                rvModels.adapter = adapter
            }, "获取模特示例失败！")
        }
        // Failure is ignored, so courseUrl keeps its old value and a tap on the course button
        // retries the request.
        model.link.observe(this) { rp ->
            rp.handling({ courseUrl = rp.url }, {})
        }
        // A false status ends the wait started in album(), since no portrait request will follow.
        model.imageUpStatus.observe(this) { uploaded ->
            // The upload is done: the portrait is made from its key.
            if (uploaded) model.getShapeImage() else dismissBaseProgressBar()
        }
        // Dismissed before handling, so the bar closes whether the portrait succeeded or failed.
        model.shapeImage.observe(this) { rp ->
            dismissBaseProgressBar()
            rp.handling({
                // The result goes over as a Serializable extra under "shapeImage", which
                // ShapeImageBean allows.
                startActivity(Intent(this, ShapeEditActivity::class.java).putExtra("shapeImage", rp.result!!))
            }, "制作形象照失败！")
        }
        model.error.observe(this) {
            dismissBaseProgressBar()
            ToastUtil.showToast(it)
        }
        // Both requests start once per initUI, after every observer is registered; the link is
        // also requested again from the course button.
        model.getShapeModels()
        model.getLink()
    }

    /** The chosen model photo is the pose shown over the preview. */
    private fun selectModel(position: Int) {
        // Only the item at position ends up selected. Callers pass 0 on a non-empty list or a
        // tapped adapter position, so the index is in range.
        shapeModels.forEachIndexed { index, item -> item.isSelected = index == position }
        Glide.with(this).load(shapeModels[position].modelUrl).into(findViewById<ImageView>(R.id.iv_shape_model))
    }

    override fun initEvent() {
        findViewById<View>(R.id.shape_take_photo).setOnClickListener { takePhoto() }
        findViewById<View>(R.id.shape_switch_camera).setOnClickListener { switchCamera() }
        findViewById<View>(R.id.shape_album).setOnClickListener { album() }
        findViewById<View>(R.id.shape_course).setOnClickListener {
            val url = courseUrl
            if (url.isNullOrEmpty()) {
                model.getLink()
                ToastUtil.showToast("教程加载中，请稍后再试")
            } else {
                startActivity(Intent(this, WebPageActivity::class.java).putExtra("url", url))
            }
        }
    }

    private fun album() {
        Gallery.with(this).pick { photo ->
            val file = File(photo.path)
            // Photos over 8 MB are not uploaded.
            if (file.length() > 8 * 1024 * 1024) {
                ToastUtil.showToast(getString(R.string.camera_activity_too_large_photo))
            } else {
                // The 8 MB limit is 8,388,608 bytes; a 9,000,000-byte file is refused, and a
                // smaller one is read whole into memory and uploaded.
                showBaseProgressBar()
                model.upImage(file.readBytes())
            }
        }
    }

    override fun onPictureTaken(picture: Bitmap) {
        val out = ByteArrayOutputStream()
        // Encoded in memory as a JPEG at quality 90, then sent through the same upImage path as
        // album photos, so the same observers follow.
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out)
        model.upImage(out.toByteArray())
    }
}
