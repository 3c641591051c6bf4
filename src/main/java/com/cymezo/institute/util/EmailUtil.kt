/*
 * The work runs in a coroutine started on the main thread, so the toasts appear there. The order
 * query, downloads, zip writing and mail sending run on Dispatchers.IO. That IO block returns null
 * on success or an error text, and the result picks the success or failure toast. Each call starts
 * its own MainScope, and the class is used through one lazily created shared instance.
 */
package com.cymezo.institute.util

import android.util.Log
import com.cymezo.institute.IDApplication
import com.cymezo.institute.http.HttpServiceProvider
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import talneno.mail.MailInfo
import talneno.mail.MailSender

/**
 * Mails an order's photos: fetches the order, downloads its photos, packs them into one zip
 * (fileName, in the cache) and sends it with title and content to the given address through the
 * app's SMTP server (talneno MailSender). The outcome is told as a toast.
 */
class EmailUtil private constructor() {

    fun sendEmail(orderId: String, mail: String, title: String, fileName: String, content: String) {
        MainScope().launch {
            ToastUtil.showInfo("正在打包发送，请稍候...")
            val error = withContext(Dispatchers.IO) {
                try {
                    val order = HttpServiceProvider.getApiService().queryOrderInfo(orderId)
                    val info = order.result
                    // A non-200 code or a missing result stops here; the server's error text is
                    // used when present.
                    if (order.code != 200 || info == null) {
                        return@withContext order.error ?: "订单获取失败"
                    }
                    // Writing the stream replaces any cache file that already has this name.
                    val zip = File(IDApplication.context()!!.cacheDir, zipName(fileName, orderId))
                    // No downloaded photo means no mail is attempted.
                    if (!zipPhotos(OrderTool.photoUrls(info), zip)) return@withContext "照片下载失败"
                    val sent = MailSender().sendWithAttachment(MailInfo().apply {
                        host = SMTP_HOST
                        port = SMTP_PORT
                        isAuth = false
                        from = SENDER
                        to = mail
                        subject = title
                        body = content
                    }, zip)
                    if (sent) null else "邮件发送失败"
                } catch (e: Exception) {
                    Log.e(TAG, "sendEmail", e)
                    e.message ?: e.javaClass.simpleName
                }
            }
            if (error == null) {
                ToastUtil.showSuccess("已打包发送到邮箱！")
            } else {
                ToastUtil.showError("发送失败！:$error")
            }
        }
    }

    private fun zipName(fileName: String, orderId: String): String {
        // For example, fileName "" with orderId "A1" gives "A1.zip", and "Photos.ZIP" stays as is
        // because the check ignores case.
        val name = fileName.ifBlank { orderId }
        return if (name.endsWith(".zip", true)) name else "$name.zip"
    }

    /** The photos packed as photo_1.jpg ... into file; false when none could be downloaded. */
    private fun zipPhotos(urls: List<String>, file: File): Boolean {
        var count = 0
        ZipOutputStream(file.outputStream()).use { zip ->
            urls.forEach { url ->
                val body = HttpServiceProvider.getService().downloadPhoto(url).execute().body() ?: return@forEach
                count++
                zip.putNextEntry(ZipEntry("photo_$count.jpg"))
                body.byteStream().use { it.copyTo(zip) }
                zip.closeEntry()
            }
        }
        // The zip file is still written when count is 0; the caller then reports the download
        // failure.
        return count > 0
    }

    companion object {
        private const val TAG = "EmailUtil"
        private const val SMTP_HOST = "smtp.photo-app.example"
        private const val SMTP_PORT = "25"
        private const val SENDER = "service@photo-app.example"

        @JvmStatic
        val instance: EmailUtil by lazy { EmailUtil() }
    }
}
