/*
 * Opens the home screen on its customer service tab, with the privacy agreement recorded first,
 * and checks what the stub backend serves there. That means the phone number, three questions
 * whose first answer shows after a click, and the online service entry that starts
 * ServiceActivity. A second test fails the first questions request and checks that the reload link
 * recovers from it.
 */
package com.cymezo.institute

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cymezo.institute.util.UserPrefs
import com.cymezo.institute.view.activity.HomeActivity
import com.cymezo.institute.view.activity.ServiceActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.Reply

/** the customer service tab shows the served phone numbers and questions, and opens the chat. */
@RunWith(RobolectricTestRunner::class)
class CustomerServiceTest {

    @Before
    fun setUp() {
        // Evaluated before each test so the backend object exists before HomeActivity starts.
        Backend.server
        UserPrefs(ApplicationProvider.getApplicationContext()).agreePrivacy()
    }

    private fun serviceTab(): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<BottomNavigationView>(R.id.bottom_bar).selectedItemId = R.id.navigation_customer_service
        Screens.settle(2500)
        return home
    }

    @Test
    fun showsPhoneNumbersAndQuestionsAndOpensTheChat() {
        val home = serviceTab()
        assertEquals("400-800-1234", home.findViewById<TextView>(R.id.tv_phone_number).text.toString())
        val questions = home.findViewById<RecyclerView>(R.id.rv_question)
        assertEquals(3, questions.adapter!!.itemCount)
        val row = questions.findViewHolderForAdapterPosition(0)!!.itemView
        row.performClick()
        Screens.settle(300)
        // The holder is looked up again after the click rather than reusing row, and its answer
        // must now be visible.
        val answer = questions.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_answer)
        assertEquals(View.VISIBLE, answer.visibility)
        assertTrue(answer.text.contains("订单"))

        home.findViewById<View>(R.id.ll_online_service).performClick()
        assertEquals(ServiceActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun failedQuestionsOfferAReloadThatLoadsThem() {
        // use closes the override as soon as serviceTab returns, so only the first load gets the
        // 500 and the reload click below gets the normal reply.
        val home = Backend.server.override("GET", ".*/problems/.*", { Reply.status(500, "down") }).use { serviceTab() }
        val reload = home.findViewById<View>(R.id.tv_reload)
        assertEquals(View.VISIBLE, reload.visibility)
        reload.performClick()
        Screens.settle(1500)
        // After a successful reload the link is hidden again and the three served questions are
        // listed.
        assertEquals(View.GONE, reload.visibility)
        assertEquals(3, home.findViewById<RecyclerView>(R.id.rv_question).adapter!!.itemCount)
    }
}
