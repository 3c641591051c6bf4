/*
 * Opens a URL in a styled Custom Tab, or in the app's own PayRuleActivity, depending on the
 * package list returned by BrowserQuery.AppInstallChecker.
 */
package com.cymezo.IDPhotoVerify.util

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent

import com.cymezo.IDPhotoVerify.R
import com.cymezo.IDPhotoVerify.main.PayRuleActivity

object IntentUtil {
    fun intentWeb(url: String, context: Context){
        //使用自定义 Tabs
        val builder = CustomTabsIntent.Builder()
        builder.setToolbarColor(context.resources.getColor(R.color.bg_brown))
        builder.setShowTitle(true)
        // The builder takes the close icon as a Bitmap, so the mipmap resource is decoded first.
        builder.setCloseButtonIcon(  //关闭按钮图标
                BitmapFactory.decodeResource(context.resources,
                        R.mipmap.arrow_icon))
        builder.addDefaultShareMenuItem()
        val customTabsIntent = builder.build()

        val packageNames = BrowserQuery.AppInstallChecker.getPackageNames(context)
        // With an empty list the Custom Tab intent is built but not used, and the URL goes to
        // PayRuleActivity in the "url" extra.
        if (packageNames.size > 0) {
            customTabsIntent.launchUrl(context, Uri.parse(url))
        } else {
            val intent = Intent(context, PayRuleActivity::class.java)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }
}
