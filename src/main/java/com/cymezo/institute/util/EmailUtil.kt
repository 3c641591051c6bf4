package com.cymezo.institute.util

import android.util.Log
import com.cymezo.institute.http.HttpServiceProvider
import java.io.ByteArrayOutputStream
import java.util.Date
import java.util.Properties
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.mail.Message
import javax.mail.Session
import javax.mail.Transport
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeBodyPart
import javax.mail.internet.MimeMessage
import javax.mail.internet.MimeMultipart
import javax.mail.util.ByteArrayDataSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Mails an order's photos: fetches the order, downloads its photos, packs them into one zip
 * (fileName) and sends it with title and content to the given address through the app's SMTP
 * server (JavaMail). The outcome is told as a toast.
 */
class EmailUtil private constructor() {

    fun sendEmail(orderId: String, mail: String, title: String, fileName: String, content: String) {
        MainScope().launch {
            ToastUtil.showInfo("正在打包发送，请稍候...")
            val error = withContext(Dispatchers.IO) {
                try {
                    val order = HttpServiceProvider.getApiService().queryOrderInfo(orderId)
                    val info = order.result
                    if (order.code != 200 || info == null) {
                        return@withContext order.error ?: "订单获取失败"
                    }
                    val zip = zipPhotos(OrderTool.photoUrls(info))
                        ?: return@withContext "照片下载失败"
                    send(mail, title, content, zipName(fileName, orderId), zip)
                    null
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
        val name = fileName.ifBlank { orderId }
        return if (name.endsWith(".zip", true)) name else "$name.zip"
    }

    /** The photos packed as photo_1.jpg ...; null when none could be downloaded. */
    private fun zipPhotos(urls: List<String>): ByteArray? {
        val out = ByteArrayOutputStream()
        var count = 0
        ZipOutputStream(out).use { zip ->
            urls.forEach { url ->
                val body = HttpServiceProvider.getService().downloadPhoto(url).execute().body() ?: return@forEach
                count++
                zip.putNextEntry(ZipEntry("photo_$count.jpg"))
                body.byteStream().use { it.copyTo(zip) }
                zip.closeEntry()
            }
        }
        return if (count == 0) null else out.toByteArray()
    }

    private fun send(to: String, subject: String, content: String, attachmentName: String, attachment: ByteArray) {
        val props = Properties().apply {
            put("mail.smtp.host", SMTP_HOST)
            put("mail.smtp.port", SMTP_PORT)
            put("mail.smtp.auth", "false")
            put("mail.smtp.connectiontimeout", "10000")
            put("mail.smtp.timeout", "20000")
        }
        val session = Session.getInstance(props)
        val message = MimeMessage(session).apply {
            setFrom(InternetAddress(SENDER))
            setRecipients(Message.RecipientType.TO, InternetAddress.parse(to))
            setSubject(subject, "UTF-8")
            sentDate = Date()
            setContent(MimeMultipart().apply {
                addBodyPart(MimeBodyPart().apply { setText(content, "UTF-8") })
                addBodyPart(MimeBodyPart().apply {
                    dataHandler = javax.activation.DataHandler(ByteArrayDataSource(attachment, "application/zip"))
                    this.fileName = attachmentName
                })
            })
        }
        Transport.send(message)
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
