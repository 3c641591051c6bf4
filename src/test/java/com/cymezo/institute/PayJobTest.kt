package com.cymezo.institute

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.cymezo.institute.view.activity.OrderInfoActivity
import com.cymezo.institute.wxapi.WXPayEntryActivity
import com.google.gson.JsonObject
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.robolectric.Shadows.shadowOf
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * a promotion code lowers the order's price at the server; Alipay (the stand-in) answers cancelled and the screen
 * says it is unpaid, as it does for WeChat Pay's cancelled answer; once the server has the order paid, paying leads to the order's detail.
 */
@RunWith(RobolectricTestRunner::class)
class PayJobTest {

    @Test
    fun promotionCodeThenUnpaidThenPaidOrderOpensItsDetail() {
        Backend.server
        val pay = OrderJob.payment(OrderJob.preview("一寸"))
        pay.findViewById<EditText>(R.id.et_discount).setText("SAVE5")
        pay.findViewById<View>(R.id.bt_pay).performClick()
        Screens.settle(1500)
        assertEquals("¥ 5.00", pay.findViewById<TextView>(R.id.tv_discount_price).text.toString())
        assertEquals("¥ 4.90", pay.findViewById<TextView>(R.id.tv_should_pay_price).text.toString())

        pay.findViewById<View>(R.id.bt_pay).performClick()
        Screens.settle(2000)
        assertEquals("未支付", ShadowToast.getTextOfLatestToast())
        assertFalse(pay.isFinishing)
        WeChat.answer(PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL }, WXPayEntryActivity::class.java)   // WeChat Pay answers cancelled
        Screens.settle(300)
        assertEquals("您取消了付款", ShadowToast.getTextOfLatestToast())

        @Suppress("UNCHECKED_CAST")
        val orders = Backend.server.store.state["orders"] as Map<String, JsonObject>
        val order = orders.values.last { it.get("serial_number").asString == pay.findViewById<TextView>(R.id.tv_serial_number).text.toString() }
        assertEquals(490, order.get("fee").asInt)
        order.addProperty("paid", true)   // paid elsewhere (test only)
        pay.findViewById<View>(R.id.bt_pay).performClick()
        Screens.settle(1500)
        val detail = shadowOf(pay).nextStartedActivity
        assertEquals(OrderInfoActivity::class.java.name, detail.component!!.className)
        assertEquals(order.get("order_id").asString, detail.getStringExtra("order_id"))
    }
}
