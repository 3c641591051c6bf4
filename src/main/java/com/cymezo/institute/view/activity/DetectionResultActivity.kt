/*
 * initEvent creates the presenter, wires the result button to checkOrTake and the load-more text
 * to loadMore, then calls getIntentData. The screen answers through DetectionResultContract.IView.
 * album() picks a photo with Gallery, remembers its path and asks the presenter to upload it, and
 * reloadView shows pass or fail together with the picked photo. showUI hides the progress bar and
 * reveals the result layout.
 */
package com.cymezo.institute.view.activity

import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cymezo.gallery.Gallery
import com.cymezo.institute.R
import com.cymezo.institute.model.bean.apiV2.SpecInfoBean
import com.cymezo.institute.view.base.BaseActivity
import java.io.File

/**
 * Shows whether a photo complies with the spec passed as "specInfo". Opened from the search with
 * fromWhere "SpecInfoBean", it asks for the photo from the album at once.
 */
class DetectionResultActivity : BaseActivity(), DetectionResultContract.IView {

    private lateinit var detectionResultPresenter: DetectionResultPresenter
    /**
     * Path of the last album pick; it stays null until a pick, and reloadView then loads no photo.
     */
    private var photoPath: String? = null

    override fun getView(): Int = R.layout.activity_detection_result

    override fun initUI() {
        val specInfo = intent.getSerializableExtra("specInfo") as? SpecInfoBean
        // A missing or wrong-typed specInfo leaves the spec name empty instead of failing.
        findViewById<TextView>(R.id.detection_spec_name).text = specInfo?.photo_params?.spec_name
    }

    override fun initEvent() {
        detectionResultPresenter = DetectionResultPresenter(this)
        findViewById<Button>(R.id.detection_result_button).setOnClickListener {
            detectionResultPresenter.checkOrTake()
        }
        findViewById<TextView>(R.id.tv_load_more).setOnClickListener {
            detectionResultPresenter.loadMore()
        }
        // Runs last, after the presenter and listeners exist, so whatever it starts can already
        // call back into this screen.
        detectionResultPresenter.getIntentData()
    }

    override fun album() {
        Gallery.with(this).pick { photo ->
            photoPath = photo.path
            // photoPath is set first, so reloadView later shows the same photo that was uploaded;
            // absolutePath leaves an absolute path unchanged.
            detectionResultPresenter.getUploadOSS(File(photo.path).absolutePath)
        }
    }

    override fun showDialog() {
        showBaseProgressBar()
    }

    override fun dismissDialog() {
        dismissBaseProgressBar()
    }

    /**
     * With check true, this shows the pass image and green text and offers checking another photo.
     * With false, it shows the failure in red and offers taking a photo.
     */
    override fun reloadView(check: Boolean) {
        val resultImage = findViewById<ImageView>(R.id.detection_result_img)
        val resultText = findViewById<TextView>(R.id.detection_result_tv)
        val button = findViewById<Button>(R.id.detection_result_button)
        if (check) {
            resultImage.setImageResource(R.mipmap.detection_passing)
            resultText.text = getString(R.string.detection_result_pass)
            resultText.setTextColor(Color.parseColor("#00c06d"))
            button.text = getString(R.string.detection_result_check_another)
        } else {
            resultImage.setImageResource(R.mipmap.detection_unpassing)
            resultText.text = getString(R.string.detection_result_fail)
            resultText.setTextColor(Color.parseColor("#ff4e72"))
            button.text = getString(R.string.detection_result_take_photo)
        }
        photoPath?.let {
            Glide.with(this).load(File(it)).into(findViewById<ImageView>(R.id.detection_photo))
        }
    }

    /**
     * The progress bar is hidden before the result layout becomes visible.
     */
    override fun showUI() {
        dismissDialog()
        findViewById<View>(R.id.detection_result_layout).visibility = View.VISIBLE
    }

    override fun setPresenter(presenter: DetectionResultPresenter) {
    }

    override fun onDestroy() {
        // Unsubscribes before super.onDestroy(), the reverse of the order in CropPreviewActivity.
        detectionResultPresenter.unSubscribe()
        super.onDestroy()
    }
}
