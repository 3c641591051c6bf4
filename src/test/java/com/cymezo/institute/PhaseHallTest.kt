package com.cymezo.institute

import android.os.Environment
import android.provider.MediaStore
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cymezo.gallery.DevicePhotos
import com.cymezo.institute.util.DownloadHelper
import com.cymezo.institute.util.PermissionHelper
import com.cymezo.institute.util.UserPrefs
import com.cymezo.institute.view.activity.HomeActivity
import com.cymezo.institute.view.activity.PhaseHallActivity
import com.cymezo.institute.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.youth.banner.Banner
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/** the studio banner opens the photo studio hall page, whose page gets WeChat's login answer and whose bridge saves a poster to the gallery (saved, and the gallery told). */
@RunWith(RobolectricTestRunner::class)
class PhaseHallTest {

    @Before
    fun setUp() {
        Backend.server
        UserPrefs(ApplicationProvider.getApplicationContext()).agreePrivacy()
    }

    @Test
    fun studioBannerOpensTheHallWhosePageSavesAPoster() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        Screens.settle(2500)
        val banner = home.findViewById<Banner<*, *>>(R.id.banner)
        // Stopping auto-scroll keeps the current item in place while the slide is found and
        // clicked.
        banner.stop()
        banner.setCurrentItem(1, false) // the first served slide (the banner loops: slide 0 sits at 1)
        Screens.settle(300)
        // ViewPager2 keeps its pages in an inner RecyclerView, its first child, so the slide is
        // found there by adapter position 1, the item just set.
        val slides = banner.viewPager2.getChildAt(0) as RecyclerView
        slides.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val hall: PhaseHallActivity = Screens.follow(home)
        assertTrue(shadowOf(hall.findViewById<WebView>(R.id.pay_rule_web_view)).lastLoadedUrl.startsWith("https://app.example/"))
        // WeChat.answer hands the response to WXEntryActivity as WeChat's return would, and the
        // hall then forwards the code to the page.
        WeChat.answer(SendAuth.Resp().apply { code = "wx-j18"; errCode = BaseResp.ErrCode.ERR_OK }, WXEntryActivity::class.java)   // the page's WeChat login
        Screens.settle(300)
        assertEquals("javascript:androidCallBack.loginSuccessCallBack('wx-j18')", shadowOf(hall.findViewById<WebView>(R.id.pay_rule_web_view)).lastLoadedUrl)

        File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs() // as on a device
        // Registering DevicePhotos' provider under MediaStore's authority sends the save's
        // media-store calls to it.
        Robolectric.setupContentProvider(DevicePhotos.MediaProvider::class.java, MediaStore.AUTHORITY)
        shadowOf(hall.application).grantPermissions(*PermissionHelper.permissionsOf(0))
        val poster = "https://cdn.example/institute/banner2.png"
        hall.savePoster(poster)
        Screens.settle(2000)
        // The newest file by modification time is taken, since the folder may hold other files.
        val saved = DownloadHelper.cameraDir().listFiles()!!.maxByOrNull { it.lastModified() }!!
        // The saved bytes must equal what the poster URL returns, so the poster was copied
        // unchanged.
        assertArrayEquals(URL(poster).readBytes(), saved.readBytes())
        assertEquals("海报下载完成！", ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.absolutePath))   // the gallery is told

        // a link to another site leaves the page's view, which carries the bridge
        val web = hall.findViewById<WebView>(R.id.pay_rule_web_view)
        // A true result means the WebView does not load the link itself.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://elsewhere.example/"))
    }
}
