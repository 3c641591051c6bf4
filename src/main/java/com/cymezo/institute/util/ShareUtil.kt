/*
 * Shares the app's mobile web page in one of two ways. When the WeChat app is installed, it goes
 * through the WeChat SDK as a chat message with a title, a description and a 100x100 logo
 * thumbnail. Otherwise it goes through the system chooser as plain text. Both branches point to
 * the same page address.
 */
package com.cymezo.institute.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.cymezo.institute.IDApplication
import com.cymezo.institute.R
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject

object ShareUtil {

    /**
     * Shares the app page to a WeChat chat; falls back to the system share sheet
     * when WeChat is not installed.
     */
    suspend fun shareWx(context: Context) {

        val wxAppInstalled = IDApplication.getWxApi().isWXAppInstalled
        if (!wxAppInstalled) {
            val i = Intent()
            i.action = Intent.ACTION_SEND
            i.putExtra(Intent.EXTRA_TEXT, "http://www.photo-app.example/mobile")
            i.type = "text/html"
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            // The chooser is started only when some activity can handle the send intent, so with
            // no match the call silently does nothing.
            if (i.resolveActivity(context.packageManager) != null) {
                context.startActivity(Intent.createChooser(i, "分享应用"))
            }
        } else {
            val webpage = WXWebpageObject().apply {
                webpageUrl = "http://www.photo-app.example/mobile"
            }
            val msg = WXMediaMessage(webpage)
            msg.title = "证件照研究院"
            msg.description = "证件照研究院App：20秒一键拍摄合格证件照，全球证件照专业检测平台"
            val thumb = BitmapFactory.decodeResource(context.resources, R.mipmap.logo)
            val thumbBmp = Bitmap.createScaledBitmap(thumb, 100, 100, true)
            // The full-size decoded logo is recycled as soon as the scaled copy exists, and only
            // thumbBmp is used after this point.
            thumb.recycle()
            msg.thumbData = bitmapToByteArray(thumbBmp)

            val req = SendMessageToWX.Req().apply {
                transaction = "webpage"
                message = msg
                // WXSceneSession targets a single chat rather than the timeline or favorites
                // scenes.
                scene = SendMessageToWX.Req.WXSceneSession
            }
            IDApplication.getWxApi().sendReq(req)
        }
    }

}
