/*
 * A member joins a group by its share code, with the group made by GroupAtServer and a photo
 * supplied by DevicePhotos. The join dialog's item is filled in and upload-directly opens the
 * gallery, where the photo is selected and done is pressed. That must POST the member to the
 * group's share-code path. The uploads list then shows the member's row, which opens the member
 * detail. There the item is changed and resubmitted, and the detail must show the new value.
 */
package com.cymezo.group

import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cymezo.gallery.DevicePhotos
import com.cymezo.gallery.activity.GalleryActivity
import com.cymezo.group.ui.activity.CommunityListActivity
import com.cymezo.group.ui.activity.CommunityMyPhotoDetail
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
import org.robolectric.shadows.ShadowDialog

/** a member joins a group by its code, fills in the item, uploads a photo from the album, finds it in "my uploads" and the member detail, and modifies the item there. */
@RunWith(RobolectricTestRunner::class)
class JoinGroupTest {

    @Test
    fun memberJoinsByCodeAndUploadsAPhoto() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)) // the device clock is past the click throttles
        val app = ApplicationProvider.getApplicationContext<Application>()
        val group = GroupAtServer.create("J23篮球队")
        // The gallery lists this photo as its first row.
        DevicePhotos.add()
        val uploads = Robolectric.buildActivity(CommunityListActivity::class.java,
            Intent(app, CommunityListActivity::class.java).putExtra("type", 2)).setup().get()
        Screens.settle(1000)
        clickText(uploads.window.decorView, "加入团体")
        Screens.settle(300)
        val codeDialog = ShadowDialog.getLatestDialog()
        // The code typed is the share code the server gave the group.
        codeDialog.findViewById<EditText>(R.id.edit_group_id).setText(group.shareCode)
        codeDialog.findViewById<View>(R.id.confirm).performClick()
        Screens.settle(1500)
        // Confirming the code replaces the code dialog with the join dialog, so the latest dialog
        // is read again.
        val join = ShadowDialog.getLatestDialog()
        assertEquals("J23篮球队", join.findViewById<TextView>(R.id.group_photo_name).text.toString())
        join.findViewById<RecyclerView>(R.id.custom_message_list).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<EditText>(R.id.et_message_value).setText("韩梅梅")
        join.findViewById<View>(R.id.upload_directly).performClick()

        // The gallery is started from the list screen, which hosts the dialog, so it is followed
        // from there.
        val gallery: GalleryActivity = Screens.follow(uploads)
        Screens.settle(1500)
        // The selector marks the photo for return; clicking the image itself would open the
        // preview instead.
        gallery.findViewById<RecyclerView>(com.cymezo.gallery.R.id.rv_photos).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<View>(com.cymezo.gallery.R.id.iv_selector).performClick()
        gallery.findViewById<View>(com.cymezo.gallery.R.id.tv_done).performClick()
        Screens.settle(3000)
        // Joining is checked as a POST to the members path under the group's share code.
        assertTrue(Backend.server.requests.any { it.startsWith("POST ") && it.endsWith("/OAuth2/organization/share_code/${group.shareCode}/members") })

        val rows = uploads.findViewById<RecyclerView>(R.id.rv_community_list)
        // The row is found by the item value typed when joining; the test fails here if no row
        // shows it.
        GroupAtServer.rowWith(rows, "韩梅梅")!!.findViewById<View>(R.id.item_parent).performClick()
        val detail: CommunityMyPhotoDetail = Screens.follow(uploads)
        Screens.settle(1500)
        assertTrue(detail.findViewById<TextView>(R.id.tv_group_photo_info).text.contains("韩梅梅"))

        detail.findViewById<View>(R.id.button_2).performClick() // 修改信息
        Screens.settle(1500)
        val modify = ShadowDialog.getLatestDialog()
        modify.findViewById<RecyclerView>(R.id.custom_message_list).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<EditText>(R.id.et_message_value).setText("韩梅")
        modify.findViewById<View>(R.id.bt_resubmit).performClick()
        Screens.settle(2000)
        // The detail shows the item as key, colon and value, so the changed value must appear
        // there after the resubmit.
        assertEquals("姓名：韩梅", detail.findViewById<TextView>(R.id.tv_group_photo_info).text.toString())
    }

    /**
     * Searches the view tree depth-first from root and clicks the first TextView whose text equals
     * text exactly. The test fails with an exception if none matches.
     */
    private fun clickText(root: View, text: String) {
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(root)!!.performClick()
    }
}
