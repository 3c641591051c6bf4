/*
 * Sets up a group with one member's uploaded photo through GroupAtServer, then drives the
 * organiser's group screen. Opening the first photo row and passing it must send a PATCH for that
 * member. Downloading is confirmed even though the group is incomplete, and e-mail is chosen in
 * the save dialog. That must POST the group's e-mail request and show the success toast. The image
 * screen's result is relayed back to the info screen by hand.
 */
package com.cymezo.group

import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cymezo.gallery.DevicePhotos
import com.cymezo.group.ui.activity.CommunityImageActivity
import com.cymezo.group.ui.activity.CommunityInfoActivity
import com.cymezo.institute.Backend
import com.cymezo.institute.R
import com.cymezo.institute.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** the organiser opens a member's photo and passes it, then has the collected photos sent by e-mail. */
@RunWith(RobolectricTestRunner::class)
class GroupDetailTest {

    @Test
    fun organiserPassesAPhotoAndMailsThePhotos() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)) // the device clock is past the click throttles
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The group and the member are made through the app's own repository before any screen
        // opens, so the info screen loads them from the server.
        val group = GroupAtServer.create("J22合唱团")
        // The member id is kept so that the PATCH can be matched to exactly this member.
        val memberId = GroupAtServer.joinWithPhoto(group, "李雷", DevicePhotos.add().readBytes())

        val info = Robolectric.buildActivity(CommunityInfoActivity::class.java,
            Intent(app, CommunityInfoActivity::class.java).putExtra("communityID", group.id)).setup().get()
        Screens.settle(2000)
        info.findViewById<RecyclerView>(R.id.rv_spec).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Peeked, so Screens.follow can still take it; the copy is used to deliver the image
        // screen's result.
        val toImage = shadowOf(info).peekNextStartedActivityForResult().intent
        val image: CommunityImageActivity = Screens.follow(info)
        image.findViewById<View>(R.id.button_2).performClick() // pass
        // The image screen's result code and intent are passed back by hand, as Robolectric does
        // not deliver them.
        shadowOf(info).receiveResult(toImage, shadowOf(image).resultCode, shadowOf(image).resultIntent)
        Screens.settle(1500)
        // Passing a photo is checked as a PATCH on that member's path at the server.
        assertTrue(Backend.server.requests.any { it.startsWith("PATCH ") && it.endsWith("/OAuth2/organization/members/$memberId") })

        info.findViewById<View>(R.id.button_down).performClick()
        Screens.settle(300)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.commit).performClick() // download although not complete
        Screens.settle(300)
        // A new dialog replaces the confirmation, so the latest dialog is read again.
        val save = ShadowDialog.getLatestDialog()
        save.findViewById<View>(R.id.rb_mail).performClick()
        save.findViewById<EditText>(R.id.et_mail).setText("li.laoshi@school.example")
        save.findViewById<View>(R.id.email_confirm).performClick()
        Screens.settle(1500)
        // The mail request is a POST on the group's own e-mail path, matched with its id.
        assertTrue(Backend.server.requests.any { it.startsWith("POST ") && it.endsWith("/OAuth2/organization/organization_id/${group.id}/email") })
        assertEquals("发送成功!", ShadowToast.getTextOfLatestToast())
    }
}
