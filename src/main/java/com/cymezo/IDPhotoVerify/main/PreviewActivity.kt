/*
 * Shows the ID photo preview and passes every tap to a PreviewPresenter built in initEvent. Each
 * action that needs it gets the beauty switch's current state. The presenter calls back to set the
 * verdict, the print sheet and which entries are visible. The verdict methods set checkPassed,
 * which showSaveEntry reads, so the verdict must come first for the button label to match.
 */
package com.cymezo.IDPhotoVerify.main

import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cymezo.IDPhotoVerify.R
import com.cymezo.IDPhotoVerify.base.BaseActivity
import com.cymezo.IDPhotoVerify.util.DensityTool
import com.cymezo.IDPhotoVerify.view.recyclerview.ScrollZoomLayoutManager

/**
 * The made ID photo ("result" and "spec" from the camera or the environment check): background
 * colours in a carousel (beauty on or off), the print sheet, the verdict and the ways on.
 */
class PreviewActivity : BaseActivity(), PreviewContract.IView {

    /**
     * Created in initEvent, not through setPresenter, which is left empty.
     */
    private lateinit var previewPresenter: PreviewPresenter
    /**
     * Starts as true, so without a verdict the button gets the save label.
     */
    private var checkPassed = true

    override fun getView(): Int = R.layout.activity_preview_photo

    override fun setPresenter(presenter: PreviewPresenter) {
    }

    override fun initUI() {
        val recyclerView = findViewById<RecyclerView>(R.id.preview_recycler_view)
        // The carousel's layout manager is given 46 dp converted to pixels.
        recyclerView.layoutManager = ScrollZoomLayoutManager(this, DensityTool(this).dip2px(46f), true)
    }

    /**
     * Read at each tap, so every action follows the switch as it stands at that moment.
     */
    private fun isOn(): Boolean = findViewById<CheckBox>(R.id.preview_beauty_switch).isChecked

    override fun initEvent() {
        previewPresenter = PreviewPresenter(this)
        previewPresenter.initRVAdapter(findViewById(R.id.preview_recycler_view), isOn())
        previewPresenter.checkResult()
        previewPresenter.needShowCustomDialog()

        // Toggling the switch only swaps the carousel's pictures; the other actions read the
        // switch when tapped.
        findViewById<CheckBox>(R.id.preview_beauty_switch).setOnCheckedChangeListener { _, isChecked ->
            previewPresenter.changeAdapterData(isChecked)
        }
        findViewById<Button>(R.id.preview_save_button).setOnClickListener { previewPresenter.savePic(isOn()) }
        findViewById<Button>(R.id.preview_composing_button).setOnClickListener { previewPresenter.composingPic(isOn()) }
        findViewById<Button>(R.id.preview_pay_button).setOnClickListener { previewPresenter.payOrTakePic(isOn()) }
        findViewById<ImageView>(R.id.preview_print_image).setOnClickListener { previewPresenter.quickComposing(isOn()) }
        findViewById<TextView>(R.id.preview_result_detail).setOnClickListener { previewPresenter.reMakePic() }
        findViewById<TextView>(R.id.preview_retake).setOnClickListener { previewPresenter.loadMore() }
        findViewById<TextView>(R.id.preview_pay_rule).setOnClickListener { previewPresenter.payRule() }

        // 首次预览时的操作引导
        val cover = findViewById<View>(R.id.preview_cover)
        // The guide shows while the presenter's stored flag is true. Closing it stores false
        // through putCoverBoolean and hides it.
        cover.visibility = if (previewPresenter.getCoverBoolean()) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.preview_cover_exit).setOnClickListener {
            previewPresenter.putCoverBoolean(false)
            cover.visibility = View.GONE
        }
    }

    override fun onStop() {
        super.onStop()
        // Cancels the presenter's pending work whenever the page stops.
        previewPresenter.unSubscribe()
    }

    override fun showPrintImage(url: String) {
        Glide.with(this).load(url).into(findViewById(R.id.preview_print_image))
    }

    override fun showSpecName(name: String) {
        findViewById<TextView>(R.id.preview_spec_name).text = name
    }

    override fun showCheckPassedView() {
        checkPassed = true
        val result = findViewById<TextView>(R.id.preview_check_result)
        // Passed and failed use different text colours.
        result.text = "已通过合规性检测，不合格全额退款"
        result.setTextColor(Color.parseColor("#222222"))
    }

    override fun showCheckFailedView() {
        checkPassed = false
        val result = findViewById<TextView>(R.id.preview_check_result)
        result.text = "未通过合规性检测"
        result.setTextColor(Color.parseColor("#ff4e72"))
    }

    override fun showSaveEntry() {
        val save = findViewById<Button>(R.id.preview_save_button)
        // The label follows checkPassed: save when passed, take again when failed.
        save.text = if (checkPassed) "保存电子照" else "重新拍照"
        save.visibility = View.VISIBLE
    }

    override fun showResultTitle() {
        findViewById<TextView>(R.id.preview_result_detail).visibility = View.VISIBLE
    }

    override fun setPrintVisibility(visibility: Int) {
        findViewById<View>(R.id.preview_print_layout).visibility = visibility
    }

    override fun showPrintEntryOnly() {
        // Hides the save button, leaving the print entry as the way on.
        findViewById<Button>(R.id.preview_save_button).visibility = View.GONE
    }

    override fun showPrintEntry() {
        findViewById<View>(R.id.preview_print_entry).visibility = View.VISIBLE
    }

    override fun hidePrintEntry() {
        findViewById<View>(R.id.preview_print_entry).visibility = View.GONE
    }

    override fun closePreview() {
        // Closes the preview by finishing this page.
        finish()
    }
}
