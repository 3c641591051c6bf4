/*
 * Drives group creation from the group list through step 1 and step 2 to a POST at the test
 * server. Step 1 is filled in completely, then the name is cleared to show that confirming does
 * not move on; then the name is set again. Step 2 picks the first spec the server serves, confirms
 * it in a dialog and confirms the creation in a second dialog. At the end, step 2 must finish with
 * RESULT_OK.
 */
package com.cymezo.group

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cymezo.group.ui.activity.CommunityListActivity
import com.cymezo.group.ui.activity.CreateStep1Activity
import com.cymezo.group.ui.activity.CreateStep2Activity
import com.cymezo.institute.Backend
import com.cymezo.institute.R
import com.cymezo.institute.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** the organiser fills in step 1 (name, count, deadline, an item; a cleared name does not pass), picks a served spec in step 2, and the group is created at the server. */
@RunWith(RobolectricTestRunner::class)
class CreateGroupTest {

    @Test
    fun organiserCreatesAGroupAtTheServer() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)) // the device clock is past the click throttles
        // Starts the test server, because the screens load their data from it.
        Backend.server
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // The type extra picks which list this screen shows; the create entry is found by its
        // text.
        val list = Robolectric.buildActivity(CommunityListActivity::class.java,
            Intent(app, CommunityListActivity::class.java).putExtra("type", 1)).setup().get()
        clickText(list.window.decorView, "创建团体")
        val step1: CreateStep1Activity = Screens.follow(list)
        step1.findViewById<EditText>(R.id.edit_group_name).setText("三年二班毕业照")
        step1.findViewById<EditText>(R.id.edit_group_number).setText("30")
        // Gives the item list time to be built before its first row is edited.
        Screens.settle(1000)
        val items = step1.findViewById<RecyclerView>(R.id.custom_message_list)
        items.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<EditText>(R.id.et_message_value).setText("姓名")
        // The deadline opens a picker dialog whose finish button sets it.
        step1.findViewById<View>(R.id.deadline).performClick()
        Screens.settle(300)
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "完成")
        step1.findViewById<EditText>(R.id.edit_group_name).setText("")   // a name typed and cleared is no name
        step1.findViewById<View>(R.id.confirm_choice).performClick()
        // No activity started means the cleared name stopped the move to step 2.
        assertNull(shadowOf(step1).nextStartedActivity)
        step1.findViewById<EditText>(R.id.edit_group_name).setText("三年二班毕业照")
        Screens.settle(1000)
        step1.findViewById<View>(R.id.confirm_choice).performClick()
        val step2: CreateStep2Activity = Screens.follow(step1)
        // The spec list is loaded from the server, so the test waits before clicking its first
        // row.
        Screens.settle(2000)
        step2.findViewById<RecyclerView>(R.id.rv_spec).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        Screens.settle(300)
        // Selecting a spec opens a dialog that must be confirmed before step 2's own confirm takes
        // effect.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_choice).performClick()
        step2.findViewById<View>(R.id.confirm_choice).performClick()
        Screens.settle(300)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancel).performClick() // "确定"
        Screens.settle(2000)

        // Creation is checked at the server by a POST to the organization path.
        assertTrue(Backend.server.requests.any { it.startsWith("POST ") && it.endsWith("/OAuth2/organization") })
        assertEquals(Activity.RESULT_OK, shadowOf(step2).resultCode)
        assertTrue(step2.isFinishing)
    }

    /**
     * Searches the view tree depth-first from root, checking each view before its children, and
     * clicks the first TextView whose text equals text exactly; buttons match too, since they are
     * TextViews. The test fails with an exception if none matches.
     */
    private fun clickText(root: View, text: String) {
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(root)!!.performClick()
    }
}
