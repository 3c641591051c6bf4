package com.cymezo.institute

import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.webkit.WebView
import androidx.fragment.app.DialogFragment
import com.cymezo.institute.view.activity.ComposingWebPageActivity
import com.cymezo.institute.view.activity.OrderInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * printing a paid order on every background: the print dialog's choice gets its print sheet from the server and
 * opens the print page with it; the consignee the page sends gets the platform image.
 */
@RunWith(RobolectricTestRunner::class)
class PrintJobTest {

    @Test
    fun printPageGetsTheSheetAndThePlatformImage() {
        Backend.server
        val detail = Robolectric.buildActivity(OrderInfoActivity::class.java, OrderJob.paidOrder("二寸", everyBackground = true)).setup().get()
        Screens.settle(1500)
        detail.findViewById<View>(R.id.bt_right).performClick()
        Screens.settle(500)
        val print = detail.supportFragmentManager.findFragmentByTag("printDialog") as DialogFragment
        print.requireView().findViewById<View>(R.id.tv_sure).performClick()
        Screens.settle(1500)

        val page: ComposingWebPageActivity = Screens.follow(detail)
        val url = Uri.parse(shadowOf(page.findViewById<WebView>(R.id.pay_rule_web_view)).lastLoadedUrl)
        assertEquals("print.photo-app.example", url.host)
        assertEquals("二寸", url.getQueryParameter("spec_name"))
        val sheet = Backend.server.store.files[url.getQueryParameter("image_url")!!.substringAfterLast('/')]!!
        assertEquals(1800, BitmapFactory.decodeByteArray(sheet, 0, sheet.size).width)

        page.requestImage("张三", "13800000000")   // what the print page sends through its "payment" bridge
        Screens.settle(1500)
        val answer = shadowOf(page.findViewById<WebView>(R.id.pay_rule_web_view)).lastLoadedUrl
        assertTrue(answer.startsWith("javascript:__onAppMessage({type:'uploadImage'"))
        val key = answer.substringAfter("value:'").substringBefore("'")
        assertTrue(Backend.server.store.files.containsKey(key))
    }
}
