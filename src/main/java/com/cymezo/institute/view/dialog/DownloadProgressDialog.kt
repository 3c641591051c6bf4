/*
 * Shows a centered popup with a circular progress bar, and turns fractional download progress into
 * the bar's whole-number percentage.
 */
package com.cymezo.institute.view.dialog

import android.content.Context
import com.cymezo.institute.R
import com.cymezo.institute.view.customView.CircleProgressBar
import com.lxj.xpopup.core.CenterPopupView

class DownloadProgressDialog(context: Context) : CenterPopupView(context) {

    override fun getImplLayoutId() = R.layout.dialog_download_progress

    fun setProgress(progress: Double) {
        val progressBar = findViewById<CircleProgressBar>(R.id.progressBar)
        // Progress is a fraction: 0.456 becomes 45 because toInt drops the decimals.
        progressBar.setProgress((progress * 100).toInt())
    }
}
