/*
 * Opens feedback from the settings screen and submits a content and a contact. It then checks that
 * the server received exactly that pair, that a success toast appeared and that the content field
 * was emptied.
 */
package com.cymezo.institute

import android.view.View
import android.widget.EditText
import com.cymezo.institute.view.activity.FeedbackActivity
import com.cymezo.institute.view.activity.SettingActivity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** feedback written on the settings' feedback page reaches the server; the form is cleared. */
@RunWith(RobolectricTestRunner::class)
class FeedbackJobTest {

    @Test
    fun feedbackReachesTheServer() {
        // Evaluated first so the backend object exists before any screen starts.
        Backend.server
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        setting.findViewById<View>(R.id.ll_feedback).performClick()
        val feedback: FeedbackActivity = Screens.follow(setting)
        feedback.findViewById<EditText>(R.id.et_feedback_content).setText("换底色后边缘有白边")
        feedback.findViewById<EditText>(R.id.et_feedback_contact).setText("13800000000")
        feedback.findViewById<View>(R.id.bt_feedback_submit).performClick()
        Screens.settle(2000)

        val state = Backend.server.store.state["institute"]!!
        @Suppress("UNCHECKED_CAST")
        val sent = state.javaClass.getDeclaredField("feedback").apply { isAccessible = true }.get(state) as List<JsonObject>
        // Comparing whole lists also fails on a duplicate or extra submission, not only on a
        // missing one.
        assertEquals(listOf("换底色后边缘有白边" to "13800000000"), sent.map { it.get("content").asString to it.get("user_contact").asString })
        assertEquals("发送反馈成功，感谢您的反馈。", ShadowToast.getTextOfLatestToast())
        assertEquals("", feedback.findViewById<EditText>(R.id.et_feedback_content).text.toString())
    }
}
