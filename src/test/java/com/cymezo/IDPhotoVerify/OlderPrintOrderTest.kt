/*
 * Walks one print order through two sets of screens, the activity/ ones and the main/ ones, from
 * the preview through the print page and the delivery address to payment. Both sets start from the
 * same made order from OlderOrder.made. The address is typed by one helper that relies on the two
 * print screens sharing view ids. The test server is then read back, through the app's own
 * ApiService, to confirm what was stored for the order's print id. That covers the consignee
 * fields after the first set and the print count after the second.
 */
package com.cymezo.IDPhotoVerify

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.cymezo.IDPhotoVerify.activity.ComposingActivity
import com.cymezo.IDPhotoVerify.activity.ComposingPaymentActivity
import com.cymezo.IDPhotoVerify.activity.PreviewActivity
import com.cymezo.IDPhotoVerify.main.dialog.PayDialog
import com.cymezo.IDPhotoVerify.network.ApiClient
import com.cymezo.IDPhotoVerify.network.ApiService
import com.cymezo.IDPhotoVerify.util.SpTool
import com.cymezo.institute.Backend
import com.cymezo.institute.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import com.cymezo.IDPhotoVerify.main.ComposingActivity as KtComposingActivity
import com.cymezo.IDPhotoVerify.main.ComposingPaymentActivity as KtComposingPaymentActivity
import com.cymezo.IDPhotoVerify.main.PreviewActivity as KtPreviewActivity

/** a print order from the preview, in the Java (activity/) and Kotlin (main/) screens: print page, delivery address, payment. */
@RunWith(RobolectricTestRunner::class)
class OlderPrintOrderTest {

    @Test
    fun printOrderIsAddressedAndItsPaymentAsked() {
        // The spec and the server's order result are used for both sets of screens, so both act on
        // the same order_id_print.
        val (spec, result) = OlderOrder.made("小一寸")
        val preview = Robolectric.buildActivity(PreviewActivity::class.java, OlderOrder.intent(PreviewActivity::class.java, spec, result)).setup().get()
        Screens.settle(500)
        preview.findViewById<View>(R.id.btn_composing).performClick()
        val print: ComposingActivity = Screens.follow(preview)
        // The print page's title is the spec name the order was made with.
        assertEquals("小一寸", print.text(R.id.composing_title))
        address(print)
        // The null argument stands for the click's view; confirming posts the order and opens
        // payment.
        print.confirmOrder(null)
        Screens.settle(1000)
        val pay: ComposingPaymentActivity = Screens.follow(print)
        // The payment screen shows the figure the server gave for this order.
        assertEquals("15", pay.text(R.id.payment_root_word))
        val detail = ApiClient.getInstance().create(ApiService::class.java).getOrderDetail(result.order_id_print!!).execute().body()!!
        // The stored address is the region field and the detail field joined by a newline, with
        // the name and phone as typed, so the four inputs in address come back as one line of
        // region and one of detail.
        assertEquals("王五 13800000000 北京市 东城区\n长安街1号", "${detail.consignee_name} ${detail.consignee_phone} ${detail.consignee_addr}")

        // Kotlin: 冲印排版, address, 直接支付, Alipay asked at the print order's own address, billing answers unpaid
        val ktPreview = Robolectric.buildActivity(KtPreviewActivity::class.java, OlderOrder.intent(KtPreviewActivity::class.java, spec, result)).setup().get()
        Screens.settle(500)
        ktPreview.findViewById<View>(R.id.preview_composing_button).performClick()
        val ktPrint: KtComposingActivity = Screens.follow(ktPreview)
        assertEquals("小一寸", ktPrint.text(R.id.composing_title))
        address(ktPrint)
        // Two increments on the print count; the last assertion expects the stored count to read 3
        // after them.
        ktPrint.findViewById<View>(R.id.ib_add).performClick()
        ktPrint.findViewById<View>(R.id.ib_add).performClick()
        ktPrint.findViewById<View>(R.id.composing_pay_button).performClick()
        Screens.settle(1000)
        (ktPrint.supportFragmentManager.findFragmentByTag("pay_detail_dialog") as PayDialog).requireView().findViewById<View>(R.id.btn_pay_direct).performClick()
        val ktPay: KtComposingPaymentActivity = Screens.follow(ktPrint)
        ktPay.findViewById<View>(R.id.payment_pay_btn).performClick()
        Screens.settle(2000)
        // The request is matched on the full path with the print order's id, so a request for any
        // other order would not satisfy it.
        assertTrue(Backend.server.requests.any { it.startsWith("POST ") && it.endsWith(" /order/${result.order_id_print}/alipay_continue") })
        // The order id is stored in local preferences even though getting the payment info fails
        // afterwards.
        assertTrue(SpTool(ktPay).localPrintOrders.contains(result.order_id_print))
        assertEquals("获取支付信息失败", ShadowToast.getTextOfLatestToast())
        // The count is read from the server, not the screen, so it shows that the two increments
        // were sent with the order.
        assertEquals("3版", ApiClient.getInstance().create(ApiService::class.java).getOrderDetail(result.order_id_print!!).execute().body()!!.print_number)   // as 冲印版数 shows it
    }

    /**
     * Takes a plain Activity so that both print screens can use it; this works only because both
     * lay out the same four EditText ids.
     */
    private fun address(print: Activity) {
        print.findViewById<EditText>(R.id.composing_contact_name).setText("王五")
        print.findViewById<EditText>(R.id.composing_contact_photo).setText("13800000000")
        print.findViewById<EditText>(R.id.composing_address_edit_text).setText("北京市 东城区")
        print.findViewById<EditText>(R.id.composing_address_detail).setText("长安街1号")
    }
}
