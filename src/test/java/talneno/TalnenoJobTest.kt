package talneno

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.fm.openinstall.activity.OpenInstallActivity
import com.fm.openinstall.model.AppData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import talneno.activity.BaiduMap
import talneno.activity.LBDemo
import talneno.activity.MyTabHost
import talneno.activity.NewsDemo
import talneno.activity.URLActivity
import talneno.donghua.baopo.ExplosionField
import talneno.donghua.baopo.SmallGridFragmenter
import talneno.R
import talneno.view.LB
import talneno.view.PercentageRing
import java.time.Duration

/** the talneno screens and views, each as the host starts it, and an OpenInstall screen woken by a link. */
@RunWith(RobolectricTestRunner::class)
class TalnenoJobTest {

    /** An app screen on the OpenInstall base class: it keeps what the opening link tells. */
    class WokenActivity : OpenInstallActivity() {
        var woken: AppData? = null
        override fun a(apqData: AppData) {
            woken = apqData
        }
    }

    @Test
    fun talnenoScreensAndViewsWork() {
        val app = RuntimeEnvironment.getApplication()
        // news: a tab per channel over the pager of their fragments; a tab turns to its page
        val news = Robolectric.buildActivity(NewsDemo::class.java).setup().get()
        val tabs = news.findViewById<LinearLayout>(R.id.linearLayout1)
        assertEquals(listOf("论坛", "美食"), (0 until tabs.childCount).map { (tabs.getChildAt(it) as TextView).text.toString() })
        tabs.getChildAt(1).performClick()
        assertEquals(1, news.findViewById<ViewPager>(R.id.vPager).currentItem)

        // the web page screen loads the address it is given
        val url = "https://backend.example/pay_rule"
        val web = Robolectric.buildActivity(URLActivity::class.java, Intent(app, URLActivity::class.java).putExtra("url", url)).setup().get()
        assertEquals(url, shadowOf(web.findViewById<WebView>(R.id.pay_rule_web_view)).lastLoadedUrl)

        // the banner shows the callback's page with one dot and plays on by itself
        val banner = Robolectric.buildActivity(LBDemo::class.java).setup().get().findViewById<LB>(R.id.lbBB)
        assertEquals(1, banner.findViewById<ViewPager>(R.id.vPager).adapter!!.count)
        assertEquals(1, banner.findViewById<LinearLayout>(R.id.l1).childCount)
        banner.autoPlay = false

        // the tab host asks before it is left by back, and 确定 leaves it
        val host = Robolectric.buildActivity(MyTabHost::class.java).setup().get()
        host.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertFalse(host.isFinishing)
        ShadowAlertDialog.getLatestAlertDialog().findViewById<Button>(R.id.qd).performClick()
        assertTrue(host.isFinishing)

        // a view bound to the explosion field bursts when tapped, then comes back and the field's handler is told
        val map = Robolectric.buildActivity(BaiduMap::class.java).setup().get()
        val target = TextView(map).apply { text = "photo" }
        (map.findViewById<View>(android.R.id.content) as android.view.ViewGroup).addView(target, 200, 100)
        val field = ExplosionField(map, SmallGridFragmenter())
        var done = 0
        field.setHandler(Handler(Looper.getMainLooper()) { done++; true })
        field.bindClicks(target)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))   // laid out
        target.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(1f, target.alpha)
        assertEquals(1, done)
        // a view smaller than one tile bursts and comes back too
        val dot = TextView(map)
        (map.findViewById<View>(android.R.id.content) as android.view.ViewGroup).addView(dot, 5, 5)
        field.bindClicks(dot)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        dot.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(2, done)

        // the percentage ring takes its width from the width offered and its height from the height
        val ring = PercentageRing(map, null)
        ring.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        assertEquals(720, ring.measuredWidth)
        assertEquals(129, ring.measuredHeight)

        // OpenInstall: the link that opened the app hands its channel and data to the screen
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/open?channelCode=wx_group&bindData=G1001"))
        val woken = Robolectric.buildActivity(WokenActivity::class.java, link).setup().get().woken!!
        assertEquals("wx_group", woken.channel)
        assertEquals("G1001", woken.data)
    }
}
