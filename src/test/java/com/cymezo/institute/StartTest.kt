/*
 * Runs the app's start once. The welcome screen must be finishing after the splash time and must
 * have started the home screen. The home bottom bar must have three items, whose selection moves
 * the pager. Agreeing in the privacy dialog must store a non-empty agreement in UserPrefs. A
 * second home screen built afterwards must show no further dialog.
 */
package com.cymezo.institute

import android.view.View
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.cymezo.institute.util.UserPrefs
import com.cymezo.institute.view.activity.HomeActivity
import com.cymezo.institute.view.activity.WelcomeActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** the start — splash, then home with its three tabs; the privacy consent is asked on the first run only. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun backend() {
        Backend.server
    }

    @Test
    fun splashLeadsToHomeWithThreeTabsAndAsksPrivacyUntilAgreed() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // The splash gets 3500 ms of looper time, after which the welcome screen must be
        // finishing.
        Screens.settle(3500)
        assertTrue(welcome.isFinishing)
        val home: HomeActivity = Screens.follow(welcome)

        val bar = home.findViewById<BottomNavigationView>(R.id.bottom_bar)
        assertEquals(3, bar.menu.size())
        val pager = home.findViewById<ViewPager2>(R.id.view_pager_container)
        // Items are selected out of order, so the pager must follow the bar itself and not just
        // step: customer service is page 2, and orders is page 1.
        bar.selectedItemId = R.id.navigation_customer_service
        assertEquals(2, pager.currentItem)
        bar.selectedItemId = R.id.navigation_my_order
        assertEquals(1, pager.currentItem)

        val privacy = ShadowDialog.getLatestDialog()
        assertTrue(privacy.isShowing)
        val box = privacy.findViewById<View>(R.id.agree).parent as View   // the dialog's content, whole within its frame
        // A dialog body wider than its frame fails here.
        assertTrue(box.width <= (box.parent as View).width)
        privacy.findViewById<View>(R.id.agree).performClick()
        assertFalse(UserPrefs(home).privacyAgreement.isNullOrEmpty())

        // The number of shown dialogs is taken before a second home screen is built; an unchanged
        // count means the consent is not asked again once agreed.
        val shown = ShadowDialog.getShownDialogs().size
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        Screens.settle(500)
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        assertFalse(UserPrefs(ApplicationProvider.getApplicationContext()).privacyAgreement.isNullOrEmpty())
    }
}
