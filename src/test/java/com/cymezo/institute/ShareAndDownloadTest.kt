/*
 * Holds two tests, and setUp touches Backend.server before each. The first installs a package
 * under WeChat's name and checks that the recommend entry starts an activity in it, with the app
 * page link in the SDK's web-page extra. The second starts the download service with one banner
 * address. It then checks that exactly one file, with the same bytes as that address, lands in the
 * camera directory.
 */
package com.cymezo.institute

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Environment
import android.view.View
import com.cymezo.institute.service.DoThingTaskService
import com.cymezo.institute.util.DownloadHelper
import com.cymezo.institute.view.activity.SettingActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL

/** recommending the app sends its page to WeChat; the download service saves a photo to the gallery. */
@RunWith(RobolectricTestRunner::class)
class ShareAndDownloadTest {

    @Before
    fun setUp() {
        Backend.server
    }

    @Test
    fun recommendSendsTheAppPageToWechat() {
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // A PackageInfo carrying only the package name is installed, and that is enough for
        // recommend to go ahead instead of toasting.
        shadowOf(setting.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        setting.findViewById<View>(R.id.ll_recommend).performClick()
        Screens.settle(500)
        // The start is read from the application's shadow, not the activity's.
        val toWechat = shadowOf(setting.application).nextStartedActivity
        assertEquals("com.tencent.mm", toWechat.component!!.packageName)
        assertEquals("http://www.photo-app.example/mobile", toWechat.getStringExtra("_wxwebpageobject_webpageUrl"))
    }

    @Test
    fun downloadServiceSavesThePhoto() {
        File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs() // as on a device
        val urls = arrayListOf("https://cdn.example/institute/banner1.png")
        val intent = Intent(DoThingTaskService.ACTION_DOWNLOAD_OPEN).putStringArrayListExtra("urlArray", urls)
        // create() then startCommand(0, 1) runs onCreate and onStartCommand with flags 0 and start
        // id 1.
        Robolectric.buildService(DoThingTaskService::class.java, intent).create().startCommand(0, 1)
        Screens.settle(2000)
        // listFiles returns null when the directory is missing, and the !! turns that into a
        // failure.
        val saved = DownloadHelper.cameraDir().listFiles()!!
        assertEquals(1, saved.size)
        // The expected bytes are read from the same URL in the test JVM.
        assertArrayEquals(URL(urls[0]).readBytes(), saved[0].readBytes())
    }
}
