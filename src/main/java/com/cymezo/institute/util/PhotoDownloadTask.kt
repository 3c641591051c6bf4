package com.cymezo.institute.util

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.cymezo.institute.model.bean.apiV2.InfoOrderEle
import kotlinx.coroutines.launch
import java.io.File

/**
 * Saves an order's photos to the gallery from a screen: all downloads run at once (realExecute),
 * a progress view shows while they run, and the result is told as a toast.
 */
class PhotoDownloadTask(private val activity: FragmentActivity, order: InfoOrderEle) {

    val context: Context get() = activity

    val urls: List<String>? = OrderTool.photoUrls(order)

    var loadingView: View? = null
        private set

    var bar: ProgressBar? = null
        private set

    fun setProgressView(loadingView: View?, bar: ProgressBar?) {
        this.loadingView = loadingView
        this.bar = bar
    }

    fun start() {
        bar?.progress = 0
        activity.lifecycleScope.launch { realExecute(this) }
    }

    suspend fun download(url: String): File? = DownloadHelper.downloadPhoto(url)

    fun onPhotosDownloaded(paths: Array<String>) {
        paths.forEach { DownloadHelper.addToGallery(activity, File(it)) }
    }

    fun onDownloadFinished(failCount: Int) {
        when {
            failCount == 0 -> ToastUtil.showSuccess(OrderTool.getSuccessMessage())
            failCount < (urls?.size ?: 0) ->
                ToastUtil.showSuccess("部分照片保存失败，其余证件照已经保存至${DownloadHelper.cameraDir()}文件夹")
            else -> ToastUtil.showError("照片保存失败，请稍后重试")
        }
    }
}
