/*
 * Downloads every URL of a PhotoDownloadTask concurrently, drives its loading view and progress
 * bar, then passes collected file paths and the failure count to its callbacks.
 */
package com.cymezo.institute.util

import androidx.core.view.isVisible
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 耗时操作, 注意此方法是个suspend方法,如果在同步的地方调用,请开启新的协程.
 */
suspend fun PhotoDownloadTask.realExecute(scope: CoroutineScope) {
    var failCount = 0
    var completedCount = 0
    val filePaths = ArrayList<String>()

    loadingView?.let { it.isVisible = true }

    // withContext returns only after every child launch finishes, so the code below sees final
    // counts; children run on Main, so counters and the list are touched from one thread.
    withContext(Dispatchers.IO) {
        urls!!.forEach {
            launch(Dispatchers.Main) {
                try {
                    val downloadPhoto = download(it)
                    completedCount++

                    if (downloadPhoto == null) {
                        failCount++
                    } else {
                        filePaths.add(downloadPhoto.path)
                    }

                    // Percent of finished URLs, e.g. 3 of 4 gives 75.
                    bar?.progress = (completedCount.toFloat() / urls.size * 100).toInt()
                } catch (ex: Exception) {
                    ErrorHandler.handle(context, ex)
                }
            }
        }
    }

    // If the scope was cancelled, no callback runs.
    if (scope.isActive) {
        onPhotosDownloaded(filePaths.toTypedArray())
        loadingView?.let { it.isVisible = false }
        onDownloadFinished(failCount)
    }
}
