/*
 * Builds the home screen after recording the privacy agreement and reads what the stub backend
 * served: two banners and the hot specs. A failed hot specs request must leave that list empty
 * while the settings button still opens SettingActivity.
 */
package com.cymezo.institute

import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cymezo.institute.util.UserPrefs
import com.cymezo.institute.view.activity.HomeActivity
import com.cymezo.institute.view.activity.SettingActivity
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.Reply

/** the home tab shows what the backend serves, and stays usable when a request fails. */
@RunWith(RobolectricTestRunner::class)
class HomeTabTest {

    @Before
    fun setUp() {
        // Evaluated before each test so the backend object exists when HomeActivity starts.
        Backend.server
        UserPrefs(ApplicationProvider.getApplicationContext()).agreePrivacy()
    }

    private fun home(): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        Screens.settle(3000)
        return home
    }

    @Test
    fun showsBannersAndHotSpecsOfTheServer() {
        val home = home()
        val banner = home.findViewById<Banner<*, *>>(R.id.banner)
        assertEquals(2, banner.realCount)
        val specs = home.findViewById<RecyclerView>(R.id.rvHotSpec)
        // the served hot specs, plus the wedding photo entry the home tab adds
        assertEquals(5, specs.adapter!!.itemCount)
        val texts = Screens.texts(home.window.decorView)
        // The assertion message is the whole text list, so a failure shows what was on screen.
        assertTrue(texts.toString(), texts.contains("一寸"))
        assertTrue(texts.toString(), texts.contains("结婚照"))
    }

    @Test
    fun failedHotSpecRequestLeavesTheScreenUsable() {
        // The 500 override holds for the whole block, so the screen is built and used while hot
        // specs fail.
        Backend.server.override("GET", ".*/hot_specs", { Reply.status(500, "down") }).use {
            val home = home()
            // Zero, not one: on failure the wedding photo entry that is added to the served specs
            // is absent too.
            assertEquals(0, home.findViewById<RecyclerView>(R.id.rvHotSpec).adapter!!.itemCount)
            home.findViewById<android.view.View>(R.id.iv_setting).performClick()
            assertEquals(SettingActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        }
    }
}
