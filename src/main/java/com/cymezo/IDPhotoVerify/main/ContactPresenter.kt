/*
 * Presenter whose view must also be a Context: it reads a saved phone number into a field and
 * shows it, then dials that number or copies a fixed account name to the clipboard and opens
 * WeChat. getPhoneNumber must run before callPhone, which reuses the field.
 */
package com.cymezo.IDPhotoVerify.main

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.cymezo.IDPhotoVerify.util.BrowserQuery.AppInstallChecker
import com.cymezo.IDPhotoVerify.util.LogUtil
import com.cymezo.IDPhotoVerify.util.SpTool
import java.util.Locale

class ContactPresenter internal constructor(mView: ContactContract.IView) : ContactContract.Presenter {
    private val mView: ContactContract.IView
    private val mContext: Context
    private var number: String? = null

    init {
        this.mView = mView
        // The cast throws when the view is not a Context.
        this.mContext = (mView as Context)
    }

    override fun getPhoneNumber() {
        val spTool = SpTool(mContext)
        number = spTool.phoneNumber
        // Throws if the stored number is null.
        mView.showPhone(number!!)
    }

    override fun callPhone() {
        val intentCall = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number))
        intentCall.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Nothing happens when no app can handle dialing.
        if (intentCall.resolveActivity(mContext.packageManager) != null) {
            mContext.startActivity(intentCall)
        }
    }

    override fun copyWechatCode() {
        val clip = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clip.primaryClip = ClipData.newPlainText("公众号", "example_account")
        LogUtil.show(String.format(Locale.getDefault(), "%s复制成功", clip.primaryClip.description.label))
        AppInstallChecker.openWeChat(mContext)
    }

    override fun subscribe() {

    }

    override fun unSubscribe() {

    }
}
