/*
 * Walks the settings entries in order, checking each one right after its click. The guide entry
 * must start a VIEW intent carrying the served course link. The version entry must toast that the
 * app is up to date and keep the red dot hidden. Rating and recommending must each toast, because
 * no market and no WeChat package is installed. The privacy entry must start the web page
 * activity, which loads the privacy page.
 */
package com.cymezo.institute

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.webkit.WebView
import com.cymezo.institute.view.activity.SettingActivity
import com.cymezo.institute.view.activity.WebPageActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** the settings page: guide (served link in the browser), version check, rate, recommend, privacy page. */
@RunWith(RobolectricTestRunner::class)
class SettingJobTest {

    @Test
    fun settingsEntriesDoTheirWork() {
        Backend.server
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // A browser activity with a default-category https VIEW filter is registered, so that an
        // https VIEW intent resolves on the test device.
        val browser = ComponentName("com.android.browser", "com.android.browser.BrowserActivity")
        shadowOf(setting.packageManager).addActivityIfNotPresent(browser)
        shadowOf(setting.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https")
        })
        Screens.settle(1500)

        setting.findViewById<View>(R.id.ll_raiders).performClick()
        Screens.settle(1500)
        assertEquals("https://www.photo-app.example/course", shadowOf(setting).nextStartedActivity.dataString)
        setting.findViewById<View>(R.id.tv_ver).performClick()   // the served version is this one
        assertEquals(View.GONE, setting.findViewById<View>(R.id.little_red_dot).visibility)
        assertEquals("已经是最新版啦~", ShadowToast.getTextOfLatestToast())
        setting.findViewById<View>(R.id.ll_score).performClick()
        // No app-market package is present on the test device, so rating ends in this toast.
        assertEquals("未找到应用市场", ShadowToast.getTextOfLatestToast())
        setting.findViewById<View>(R.id.ll_recommend).performClick()
        // WeChat is not installed in this test; ShareAndDownloadTest installs it and sees the
        // share start instead.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast())
        setting.findViewById<View>(R.id.privacy_agreement).performClick()
        // Screens.follow builds the started activity with setup(), so its WebView has already been
        // given its URL by the next line.
        val page: WebPageActivity = Screens.follow(setting)
        assertEquals("http://www.company.example/privacy/", shadowOf(page.findViewById<WebView>(R.id.pay_rule_web_view)).lastLoadedUrl)
        // The version request is looked up in the whole request list, so when it was sent is not
        // checked.
        assertEquals(true, Backend.server.requests.any { it.startsWith("GET ") && it.endsWith("/version") })
    }
}
