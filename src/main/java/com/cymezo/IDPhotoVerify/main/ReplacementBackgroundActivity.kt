/*
 * Shows an ID photo with a choice of background colours and passes user actions to a
 * ReplacementBackgroundPresenter, which calls back through the ReplacementBackgroundContract.IView
 * methods here. initDialog must have run before showDialog or changeDialog, because both
 * dereference dialog with !!. initEvent creates the presenter that every click handler and
 * lifecycle callback below relies on. A picked image arrives in onActivityResult, where it is
 * size-checked, read into bytes and handed to the presenter for local detection while the progress
 * dialog is up. The preview list and colour controls stay hidden until the presenter calls
 * showRVAdapter.
 */
package com.cymezo.idPhotoVerify.main

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View

import com.bilibili.boxing.Boxing
import com.bilibili.boxing.model.entity.BaseMedia
import com.cymezo.IDPhotoVerify.R
import com.cymezo.idPhotoVerify.base.BaseActivity
import com.cymezo.idPhotoVerify.util.BitmapCompressor
import com.cymezo.idPhotoVerify.util.DensityTool
import com.cymezo.idPhotoVerify.util.LogUtil
import com.cymezo.idPhotoVerify.view.recyclerview.ScrollZoomLayoutManager
import kotlinx.android.synthetic.main.activity_preview_change_background.*
import java.io.File

class ReplacementBackgroundActivity : BaseActivity(), ReplacementBackgroundContract.IView {

    private lateinit var replacementBackgroundPresenter: ReplacementBackgroundPresenter

    private var dialog: ProgressDialog? = null

    /**
     * Index into the preview list for the checked colour. It stays null until a colour is first
     * checked.
     */
    private var selectPosition: Int? = null

    override fun getView(): Int {
        return R.layout.activity_preview_change_background
    }

    /**
     * Reverses hideRVAdapter by hiding the retry control and showing the preview and colour
     * controls. The presenter then fills rv_preview and links it to rb_color_list.
     */
    override fun showRVAdapter() {
        rb_again.visibility = View.GONE
        rv_preview.visibility = View.VISIBLE
        rb_color_list.visibility = View.VISIBLE
        rb_button_list.visibility = View.VISIBLE
        replacementBackgroundPresenter.showPreview(rv_preview, rb_color_list)
    }

    private fun setRecyclerView() {
        val dt = DensityTool(this)
        val zoomLayoutManager = ScrollZoomLayoutManager(this, dt.dp(46f), true)
        rv_preview.layoutManager = zoomLayoutManager
    }

    override fun setPresenter(presenter: ReplacementBackgroundContract.Presenter) {
    }

    override fun hideRVAdapter() {
        rb_again.visibility = View.VISIBLE
        rv_preview.visibility = View.GONE
        rb_color_list.visibility = View.GONE
        rb_button_list.visibility = View.GONE
    }

    private fun initDialog() {
        dialog = ProgressDialog(this)
        dialog!!.setTitle(getString(R.string.dialog_title_local))
        dialog!!.setMessage("正在通过本地环境检测...")
        dialog!!.setCancelable(false)
        // The back key still reaches this listener although the dialog is not cancelable. Only on
        // key-down does it close the dialog, cancel detection and finish, so one press acts once.
        // Returning false leaves the event unconsumed.
        dialog!!.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    dismissDialog()
                    replacementBackgroundPresenter.cancelDetection()
                    finish()
                }
            }
            false
        }
    }

    override fun showDialog() {
        if (!dialog!!.isShowing) {
            dialog!!.show()
        }
    }

    /**
     * Casts to Activity, so callers must pass an Activity. Returns true only while it is neither
     * finishing nor destroyed.
     */
    private fun isValidContext(context: Context) : Boolean {
        val activity = context as Activity
        return !activity.isDestroyed && !activity.isFinishing
    }

    override fun dismissDialog() {
        // Skips dismissal once the activity is finishing or destroyed. The null check below also
        // lets this run before initDialog.
        if (!isValidContext(this)) return
        if (dialog != null && dialog!!.isShowing) {
            if (dialog!!.isShowing)  dialog!!.dismiss()
        }
    }

    override fun changeDialog(text: String) {
        dialog!!.setMessage(text)
    }

    override fun serverError(text: String) {
        LogUtil.showToast(text)
    }

    override fun initUI() {
        initDialog()
        setRecyclerView()
        hideRVAdapter()
    }

    /**
     * The presenter is created first because the listeners below and onStop/onDestroy use this
     * lateinit field, which throws if read before assignment.
     */
    override fun initEvent() {
        replacementBackgroundPresenter = ReplacementBackgroundPresenter(this)
        replacementBackgroundPresenter.attachContext(this)
        replacementBackgroundPresenter.attachActivity(this)

        cropped_photo_button.setOnClickListener {
            replacementBackgroundPresenter.cropPhoto()
        }

        id_photo_save_button.setOnClickListener {
            replacementBackgroundPresenter.saveIdPhoto()
        }

        select_photo_button.setOnClickListener {
            replacementBackgroundPresenter.attachActivity(this)
        }

        rb_color_list.setOnCheckedChangeListener { _, id ->
            selectPosition = when (id) {
                R.id.rb_blue -> 0
                R.id.rb_dark_blue -> 3
                R.id.rb_light_blue -> 5
                R.id.rb_light_gray -> 4
                R.id.rb_red -> 2
                R.id.rb_white -> 1
                else -> 0
            }
            // Move to the chosen background, then nudge the list back and forth
            rv_preview.e(selectPosition!!)
            rv_preview.b(10, 0)
            rv_preview.b(-10, 0)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The dialog is shown for every result, so each branch below either dismisses it or hands
        // the work to the presenter.
        showDialog()
        if (resultCode == Activity.RESULT_OK) {
            val medias = Boxing.getResult(data)
            // Only the first picked item is used. A null or empty result only dismisses the dialog.
            if (requestCode == 2222 && medias != null && medias.size > 0) {
                val baseMedia: BaseMedia = medias[0]
                val path = baseMedia.d()
                LogUtil.log("onActivityResult: $path")
                val file = File(path!!)
                // Files larger than 8 * 1024 * 1024 = 8,388,608 bytes are rejected. For example, a
                // 9,000,000-byte photo shows the too-large toast and returns before any bytes are
                // read.
                if (file.length() > 8 * 1024 * 1024) {
                    LogUtil.showToast(getString(R.string.camera_activity_too_large_photo))
                    dismissDialog()
                    return
                }
                // Reading the bytes or the image type may throw. Any exception closes the dialog
                // and asks the user to pick again, so the screen is not left behind a
                // non-cancelable dialog.
                try {
                    replacementBackgroundPresenter.detectPhotoLocal(BitmapCompressor.readBytes(file.absolutePath),
                        BitmapCompressor.getImageType(file.absolutePath),this)
                } catch (e: Exception) {
                    dismissDialog()
                    LogUtil.showToast("读取图片失败，请重新选择")
                }
            } else {
                dismissDialog()
            }
        } else {
            // A cancelled or failed pick leaves this screen for HomeActivity with a toast, using
            // the same transition as the home button.
            dismissDialog()
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
            overridePendingTransition(R.anim.enter, R.anim.edit)
            LogUtil.showToast("未选择图片~~")
        }
    }

    override fun onPause() {
        super.onPause()
        LogUtil.log("onPause")
    }

    override fun onResume() {
        super.onResume()
        LogUtil.log("onResume")
    }

    override fun onStop() {
        super.onStop()
        // The presenter is stopped each time the activity leaves the foreground and is released in
        // onDestroy.
        replacementBackgroundPresenter.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        replacementBackgroundPresenter.destroy()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Only the home button is handled. It returns to HomeActivity like a cancelled pick, and
        // the call still goes on to the superclass.
        when (item!!.itemId) {
            android.R.id.home -> {
                val intent = Intent(this, HomeActivity::class.java)
                startActivity(intent)
                finish()
                overridePendingTransition(R.anim.enter, R.anim.edit)
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
