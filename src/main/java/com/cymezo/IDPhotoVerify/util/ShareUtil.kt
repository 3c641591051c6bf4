/*
 * Shares the app's link. If WeChat is not installed, the link is sent as text through the system
 * chooser. Otherwise a WeChat webpage message is built with a title, a description and a 100x100
 * PNG thumbnail of the logo, and sent to a chat. IDApplication.regToWX() is used both for the
 * install check and for the send.
 */
package com.cymezo.IDPhotoVerify.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.cymezo.institute.IDApplication
import com.cymezo.IDPhotoVerify.R
import com.cymezo.IDPhotoVerify.config.Config
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import java.io.ByteArrayOutputStream

object ShareUtil {

    /**
     * 微信分享
     * 如未安装微信，调出系统分享弹窗
     */
    fun shareToWX(context: Context){
        if (!IDApplication.regToWX().isWXAppInstalled){//如果没安装微信
            val intent = Intent()
            intent.apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, Config.SHARE_URL)
                type = "text/html"
            }
            // The chooser lists the apps that accept ACTION_SEND with this MIME type, so the user
            // picks where the link goes.
            context.startActivity(Intent.createChooser(intent, "分享应用"))
        }else{
            val webPage = WXWebpageObject()
            webPage.webpageUrl = Config.SHARE_URL
            //创建消息实体
            val webMsg = WXMediaMessage(webPage)
            //分享标题
            webMsg.title = "证件照研究院"
            //分享描述
            webMsg.description = "证件照研究院App：20秒一键拍摄合格证件照，全球证件照专业检测平台"
            //分享图标
            val resources = context.resources
            val bitmap = BitmapFactory.decodeResource(resources, R.mipmap.logo)
            // The logo is scaled to 100x100 to keep thumbData small, and the source bitmap is
            // released right after because only the scaled copy is used.
            val thumbBmp = Bitmap.createScaledBitmap(bitmap, 100, 100, true)
            bitmap.recycle()
            webMsg.thumbData = bitmapToByteArray(thumbBmp)
            //创建请求实体，类型为网页分享
            val req = SendMessageToWX.Req()
            req.transaction = "webpage"
            req.message = webMsg
            req.scene = SendMessageToWX.Req.WXSceneSession   //  发送给朋友

            IDApplication.regToWX().sendReq(req)
        }
    }

    private fun bitmapToByteArray(bitmap: Bitmap):ByteArray{
        val stream = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 100 is ignored, and the array holds the whole
        // encoded thumbnail.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        return stream.toByteArray()
    }
}
