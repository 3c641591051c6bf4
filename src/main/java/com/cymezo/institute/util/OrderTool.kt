package com.cymezo.institute.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.cymezo.institute.model.bean.apiV2.InfoOrderEle
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.io.File

/**
 * Jobs on an e-photo order: saving its photos to the gallery folder (progress through listener:
 * fraction done, finished, the saved file or null, failures so far), paying it, e-mailing it,
 * copying its id, and texts about it.
 */
object OrderTool {

    private const val PAY_ACTIVITY = "com.cymezo.institute.view.activity.PayEleOrderActivity"

    /** The toast after all photos were saved. */
    @JvmStatic
    fun getSuccessMessage(): String = "证件照已经保存至${DownloadHelper.cameraDir()}文件夹"

    /**
     * A spec's file size limits [min, max] (bytes) as text in KB, e.g. "10 ~ 30 kb"; without an
     * upper limit "大于10 kb".
     */
    @JvmStatic
    fun formatFileSize(fileSize: ArrayList<String?>): String {
        if (fileSize.size == 2) {
            val min = fileSize[0]?.toIntOrNull()?.takeIf { it != 0 }?.div(1024) ?: 0
            val max = fileSize[1]?.toIntOrNull()?.takeIf { it != 0 }?.div(1024)
            if (max != null) return "$min ~ $max kb"
        }
        return "大于10 kb"
    }

    @JvmStatic
    fun copyOrderId(id: String, context: Context) {
        context.copyText("订单号", id)
        ToastUtil.showSuccess("订单号已复制")
    }

    /** Opens the payment screen for an unpaid order. */
    @JvmStatic
    fun payOrder(order: InfoOrderEle, activity: Activity) {
        // Named by class name: the payment screen lives in view.activity, which builds on this
        // package.
        val intent = Intent().setClassName(activity, PAY_ACTIVITY).apply {
            putExtra("fromWhere", "OrderInfo")
            putExtra("orderId", order.order_id)
            putExtra("fee", order.fee)
            putExtra("specId", order.spec_id ?: 0)
            putExtra("serialNumber", order.serial_number)
            putExtra("backNumber", order.back_number)
        }
        activity.startActivity(intent)
    }

    /** Mails the order's photos (see EmailUtil). */
    @JvmStatic
    fun sendEmail(orderId: String, mail: String, title: String, fileName: String, content: String) =
        EmailUtil.instance.sendEmail(orderId, mail, title, fileName, content)

    /** The order's photos: one per background, then its print layouts. */
    @JvmStatic
    fun photoUrls(order: InfoOrderEle): List<String> = order.url + (order.url_print ?: emptyList())

    @JvmStatic
    fun downloadOrder(order: InfoOrderEle, listener: (Double, Boolean, File?, Int) -> Unit) =
        downloadUrls(photoUrls(order), listener)

    @JvmStatic
    fun savePhotos(order: InfoOrderEle, listener: (Double, Boolean, File?, Int) -> Unit) =
        downloadOrder(order, listener)

    /** Downloads urls into the gallery folder; listener runs on the main thread after each one. */
    @JvmStatic
    fun downloadUrls(urls: List<String>, listener: (Double, Boolean, File?, Int) -> Unit) {
        MainScope().launch { DownloadHelper.downloadPhotos(urls, listener) }
    }
}
