/*
 * Bottom sheet that lets the user adjust one or two values of a FairLevel with sliders. onCreate
 * uses currentItem to pick the titles and seed the sliders from fairLevel, hiding the second
 * slider for every item except 0. Each slider release reports both sliders' progress to
 * confirmListener at once. Confirm just closes, while cancel closes and then re-sends the values
 * captured at open.
 */
package com.cymezo.institute.view.dialog

import android.content.Context
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.cymezo.gallery.view.PressedImageView
import com.cymezo.institute.R
import com.cymezo.institute.model.bean.apiV2.FairLevel
import com.lxj.xpopup.core.BottomPopupView

class BeautyProgressDialog(context: Context) : BottomPopupView(context) {

    /**
     * This must be assigned before the popup is created, because onCreate reads it and an unset
     * value throws. The dialog never writes it back.
     */
    lateinit var fairLevel: FairLevel
    /**
     * This selects which fields are edited, from 0 through 5. Any other value leaves the layout
     * titles, keeps both sliders visible and gives cancel the values 0 and 0.
     */
    var currentItem: Int = 0
    var confirmListener: ((value1: Int, value2: Int) -> Unit)? = null

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_beauty_progress
    }

    override fun onCreate() {
        super.onCreate()

        // These hold a snapshot of the values at open, used by cancel. For items 1 to 5 value2
        // stays 0, even though the hidden slider keeps its own progress.
        var value1 = 0
        var value2 = 0

        when (currentItem) {
            0 -> {//眼睛
                findViewById<TextView>(R.id.tvTitle).text = "调整眼睛"
                findViewById<TextView>(R.id.tvBeautyTitle1).text = "左眼"
                // SeekBar clamps progress to its range, so an out-of-range stored value shows at
                // the limit while value1 keeps the raw number.
                value1 = fairLevel.leyelarge.also { findViewById<SeekBar>(R.id.sbBeautyValue1).progress = it }
                findViewById<TextView>(R.id.tvBeautyTitle2).text = "右眼"
                value2 = fairLevel.reyelarge.also { findViewById<SeekBar>(R.id.sbBeautyValue2).progress = it }
            }
            1 -> {//嘴巴
                findViewById<TextView>(R.id.tvTitle).text = "调整嘴巴"
                findViewById<TextView>(R.id.tvBeautyTitle1).text = "嘴巴"
                findViewById<Group>(R.id.progress2).visibility = View.GONE
                value1 = fairLevel.mouthlarge.also { findViewById<SeekBar>(R.id.sbBeautyValue1).progress = it }
            }
            2 -> {//美白
                findViewById<TextView>(R.id.tvTitle).text = "调整美白"
                findViewById<TextView>(R.id.tvBeautyTitle1).text = "美白"
                findViewById<Group>(R.id.progress2).visibility = View.GONE
                value1 = fairLevel.skinwhite.also { findViewById<SeekBar>(R.id.sbBeautyValue1).progress = it }
            }
            3 -> {//磨皮
                findViewById<TextView>(R.id.tvTitle).text = "调整磨皮"
                findViewById<TextView>(R.id.tvBeautyTitle1).text = "磨皮"
                findViewById<Group>(R.id.progress2).visibility = View.GONE
                value1 = fairLevel.skinsoft.also { findViewById<SeekBar>(R.id.sbBeautyValue1).progress = it }
            }
            4 -> {//美瞳
                findViewById<TextView>(R.id.tvTitle).text = "调整美瞳"
                findViewById<TextView>(R.id.tvBeautyTitle1).text = "美瞳"
                findViewById<Group>(R.id.progress2).visibility = View.GONE
                value1 = fairLevel.coseye.also { findViewById<SeekBar>(R.id.sbBeautyValue1).progress = it }
            }
            5 -> {//瘦脸
                findViewById<TextView>(R.id.tvTitle).text = "调整瘦脸"
                findViewById<TextView>(R.id.tvBeautyTitle1).text = "瘦脸"
                findViewById<Group>(R.id.progress2).visibility = View.GONE
                value1 = fairLevel.facelift.also { findViewById<SeekBar>(R.id.sbBeautyValue1).progress = it }
            }
        }
        findViewById<SeekBar>(R.id.sbBeautyValue1).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            // This fires only on release, not while dragging, and also sends the other slider's
            // current progress. For example, for item 2 with skinwhite 30, dragging to 50 sends
            // (50, the hidden slider's progress).
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val value1 = seekBar.progress
                confirmListener?.invoke(value1, findViewById<SeekBar>(R.id.sbBeautyValue2).progress)
            }
        })
        findViewById<SeekBar>(R.id.sbBeautyValue2).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val value2 = seekBar.progress
                confirmListener?.invoke(findViewById<SeekBar>(R.id.sbBeautyValue1).progress, value2)
            }
        })
        // No final callback is sent here, since every release has already reported the live
        // values.
        findViewById<PressedImageView>(R.id.ivBeautyConfirm).setOnClickListener {
            dismiss()
        }
        findViewById<PressedImageView>(R.id.ivBeautyCancel).setOnClickListener {
            // The callback runs after the dismiss completes. For example, item 2 opened at 30 and
            // dragged to 50 re-sends (30, 0), so the caller receives the opening values again.
            dismissWith {
                confirmListener?.invoke(value1, value2)
            }
        }
    }
}
