/*
 * Runs photo downloads as an Android service that reacts to the action of each start intent. An
 * open intent carries a list of URLs under "urlArray". Each URL is fetched and saved as a JPEG by
 * PhotoDownloader on an IO thread. Each result goes to a DownloadObserver on the main thread,
 * which reports progress and the outcome with toasts. A close intent drops foreground state and
 * stops the service, and a helper can post a foreground notification whose button sends the done
 * action back here.
 */
package com.cymezo.institute.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.cymezo.institute.IDApplication
import com.cymezo.institute.R
import com.cymezo.institute.http.HttpFactory
import com.cymezo.institute.util.FileUtil
import com.cymezo.institute.util.OrderTool
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.view.activity.HomeActivity
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.IOException

class DoThingTaskService : Service() {
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * A null intent or an unmatched action does nothing, and the return value comes from the base
     * Service.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.run {
            when (action) {
                ACTION_DOWNLOAD_OPEN -> downloadPhotos(intent)
                ACTION_DOWNLOAD_DONE -> onDownloadDone()
                ACTION_DOWNLOAD_CLOSE -> stopDownloadService()
            }
        }

        return super.onStartCommand(intent, flags, startId)
    }

    private fun onDownloadDone() {
    }



    /**
     * Runs synchronously on whatever thread maps the stream, here the IO scheduler, returning
     * whether FileUtil saved the body.
     */
    private object PhotoDownloader : Function<String, Boolean> {
        @Throws(IOException::class)
        override fun apply(url: String): Boolean {
            // An IOException thrown here ends the whole stream through onError, so later URLs are
            // not downloaded.
            val response = HttpFactory.providerOSS.downloadIdPhoto(url).execute()
            val body = response.body()
            // The name comes from the current millisecond, so two saves in the same millisecond
            // get the same name.
            val fileName = "${System.currentTimeMillis()}.jpg"
            // Throws if the application context reference is empty, which also ends the stream
            // with onError.
            val context = IDApplication.appContext.get()!!
            return FileUtil.saveImage(body, fileName, context)
        }
    }

    class DownloadObserver : Observer<Boolean> {
        /**
         * Starts true and flips to false on the first failed save, never back; for example, with
         * results true, false, true it ends false.
         */
        private var allSaved = true

        /**
         * Called only when every URL was processed without an exception; onError replaces it
         * otherwise.
         */
        override fun onComplete() {
            if (allSaved) {
                ToastUtil.show(OrderTool.getSuccessMessage())
            } else {
                ToastUtil.showError("全部照片保存失败! \n请到系统设置检查应用储存权限！")
            }
        }

        override fun onSubscribe(d: Disposable) {
            ToastUtil.showInfo("正在下载证件照...")
        }

        override fun onNext(saved: Boolean) {
            onPhotoSaved(saved)
        }

        override fun onError(e: Throwable) {
            ToastUtil.showError("部分照片保存失败! 请稍候重试！$e")
        }

        fun onPhotoSaved(saved: Boolean) {
            if (!saved) {
                allSaved = saved
                ToastUtil.showError("部分照片保存失败! 请稍候重试！")
            }
        }
    }

    /**
     * 下载所有证件照片
     */
    private fun downloadPhotos(intent: Intent) {
        // Each URL is emitted in list order; subscribeOn moves downloading to IO threads, while
        // observeOn delivers results and toasts on the main thread.
        Observable.fromIterable<String>(intent.getStringArrayListExtra("urlArray"))
                .map(PhotoDownloader)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DownloadObserver())
    }

    private fun showDownloadNotification() {
        // Notification channels exist only from API 26, so on older versions nothing is shown and
        // the service is not made foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //通知渠道的id 不同的id对相应不同的渠道
            val id = CHANNEL_ID
            //用户可以看到的通知渠道的名字
            val name = "证件照研究院"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val mChannel = NotificationChannel(id, name, importance)
            val notificationService = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            //创建通知渠道
            notificationService.createNotificationChannel(mChannel)

            val contentIntent = PendingIntent.getActivity(this, 0,
                    Intent(this, HomeActivity::class.java), 0)
            val serviceIntent = Intent(this,
                    DoThingTaskService::class.java)
            serviceIntent.action = ACTION_DOWNLOAD_DONE
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0 for this
            // service.
            val pending = PendingIntent.getService(this, 0, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT)
            val stopAction = NotificationCompat.Action.Builder(0, "停止下载！！", pending).build()

            // Uses notification id 1; stopForeground(true) in stopDownloadService removes it.
            startForeground(1, NotificationCompat.Builder(this, id)
                    .setContentTitle("证件照研究院")
                    .setContentText("正在下载照片,点击取消!!")
                    .setSmallIcon(R.mipmap.logo)
                    .addAction(stopAction)
                    .setContentIntent(contentIntent)
                    .build())
        }
    }

    private fun stopDownloadService() {
        stopForeground(true)
        stopSelf()
    }

    companion object {
        /**
         * The action strings must match the actions on intents sent to this service, or
         * onStartCommand ignores them.
         */
        private const val CHANNEL_ID = "Leqi_Channel_DOWNLOAD"
        const val ACTION_DOWNLOAD_OPEN = "ACTION_DOWNLOAD_OPEN"
        const val ACTION_DOWNLOAD_DONE = "ACTION_DOWNLOAD_DONE"
        const val ACTION_DOWNLOAD_CLOSE = "ACTION_DOWNLOAD_CLOSE"
    }
}
