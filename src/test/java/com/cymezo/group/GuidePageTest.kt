/*
 * Covers the guide page's start: a WeChat sign-in answer, a share code on the clipboard, and the
 * "my groups" list. The clipboard service is started and bound by hand before the page opens. The
 * share code is placed inside a longer copied text. When the WeChat answer arrives, the account
 * must be bound at the server and marked in preferences. The copied code must then open a join
 * dialog for the group, fetched by its share code. After that dialog is dismissed, "my groups"
 * must list the group from the server.
 */
package com.cymezo.group

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cymezo.group.service.ClipDataService
import com.cymezo.group.ui.activity.CommunityListActivity
import com.cymezo.group.ui.activity.GuidePageActivity
import com.cymezo.institute.Backend
import com.cymezo.institute.R
import com.cymezo.institute.Screens
import com.cymezo.institute.WeChat
import com.cymezo.institute.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import core.data.local.prefs.GroupPreferences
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

/** WeChat's answer binds the account at the server; then a share text on the clipboard opens that group to join; "my groups" lists the user's groups from the server. */
@RunWith(RobolectricTestRunner::class)
class GuidePageTest {

    @Test
    fun copiedShareCodeOpensTheGroupAndMyGroupsListsIt() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)) // the device clock is past the click throttles
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The group exists at the server first, so its share code can be put on the clipboard.
        val group = GroupAtServer.create("J20读书会")
        val service = Robolectric.setupService(ClipDataService::class.java)
        // Robolectric does not bind services by itself, so the app's bindService for this
        // component is given the started service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, ClipDataService::class.java), service.onBind(Intent()))
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText("口令：", "fu致这行话✔∴∉${group.shareCode}∋∵✔转移至yanjiu院"))

        val hub = Robolectric.buildActivity(GuidePageActivity::class.java).setup().get()
        WeChat.answer(SendAuth.Resp().apply { code = "wx-j20"; errCode = BaseResp.ErrCode.ERR_OK }, WXEntryActivity::class.java)   // the user allows it in WeChat
        Screens.settle(2000)
        // Binding is checked as a POST to the WeChat path.
        assertTrue(Backend.server.requests.any { it.startsWith("POST ") && it.endsWith("/OAuth2/wechat") })
        // The bound state is also kept in local group preferences.
        assertTrue(GroupPreferences(app).isWechatBound())
        val join = ShadowDialog.getLatestDialog()
        assertEquals("J20读书会", join.findViewById<TextView>(R.id.group_photo_name).text.toString())
        // The join dialog's group comes from a server lookup by the copied share code.
        assertTrue(Backend.server.requests.any { it.endsWith("/OAuth2/organization/share/${group.shareCode}") })

        // The join dialog is closed first so that the hub's own views receive the next click.
        join.dismiss()
        hub.findViewById<View>(R.id.ll_my_groups).performClick()
        val mine: CommunityListActivity = Screens.follow(hub)
        Screens.settle(2000)
        val rows = mine.findViewById<RecyclerView>(R.id.rv_community_list)
        // rowWith scrolls to each position in turn, so a row below the first screen is found too.
        assertTrue(GroupAtServer.rowWith(rows, "J20读书会") != null)
    }
}
