/*
 * Pays for an uploaded order from the preview in both screen generations. OlderOrder.made searches
 * a spec and uploads a matching photo through ApiService, and OlderOrder.intent packs spec and
 * result for the previews. The Java test applies a code that brings the fee to zero, then
 * continues to the extraction code and the print page. The Kotlin test sees Alipay come back
 * unpaid and pays with the code instead. It then checks the saved files, the extraction popup, and
 * e-mail for a paid and an unpaid order.
 */
package com.cymezo.IDPhotoVerify

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.cymezo.IDPhotoVerify.activity.ComposingActivity
import com.cymezo.IDPhotoVerify.activity.ExtractPicActivity
import com.cymezo.IDPhotoVerify.activity.PaymentActivity
import com.cymezo.IDPhotoVerify.activity.PreviewActivity
import com.cymezo.IDPhotoVerify.config.Config
import com.cymezo.IDPhotoVerify.model.bean.Spec
import com.cymezo.IDPhotoVerify.model.bean.UploadResultBean
import com.cymezo.IDPhotoVerify.network.ApiClient
import com.cymezo.IDPhotoVerify.network.ApiService
import com.cymezo.institute.Backend
import com.cymezo.institute.Screens
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.Base64
import com.cymezo.IDPhotoVerify.main.ExtractPicActivity as KtExtractPicActivity
import com.cymezo.IDPhotoVerify.main.PreviewActivity as KtPreviewActivity
import com.cymezo.idPhotoVerify.main.PaymentActivity as KtPaymentActivity

/** the e-photo of a printable order paid from the preview, in the Java (activity/) and Kotlin (main/) screens. */
@RunWith(RobolectricTestRunner::class)
class OlderPaymentTest {

    @Test
    fun freeCodeLeadsToTheExtractionCodeAndThePrintPage() {
        val (spec, result) = OlderOrder.made("一寸")
        val preview = Robolectric.buildActivity(PreviewActivity::class.java, OlderOrder.intent(PreviewActivity::class.java, spec, result)).setup().get()
        Screens.settle(500)
        preview.findViewById<View>(R.id.btn_payment).performClick()
        val payment: PaymentActivity = Screens.follow(preview)
        // The fee is split over two text views; joined they read 9.90.
        assertEquals("9.90", payment.text(R.id.payment_root_word) + payment.text(R.id.payment_suffix))

        // the free code's discount covers the fee: nothing left to pay, and paying gives the extraction code
        payment.findViewById<EditText>(R.id.payment_discount_edit_view).apply { setText("FREE2024"); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        Screens.settle(1000)
        // Discount 9.90 and amount due 0.00 are compared as one string, so a failure shows all
        // four views at once.
        assertEquals("9.90 0.00", payment.text(R.id.payment_discount_root_word) + payment.text(R.id.payment_discount_suffix) + " " +
                payment.text(R.id.payment_should_pay_root_word) + payment.text(R.id.payment_should_pay_suffix))
        // Called before each pay action so it falls outside the guard window opened by the
        // previous interaction.
        OlderOrder.later()
        // payment() is the layout's click handler, called directly with a null View.
        payment.payment(null)
        Screens.settle(1500)
        val extract: ExtractPicActivity = Screens.follow(payment)
        Screens.settle(1500)
        assertTrue(extract.text(R.id.extract_code_text).matches(Regex("\\d{6}")))

        // 去冲印: the print page of the spec
        extract.composingPhoto(null)
        val print: ComposingActivity = Screens.follow(extract)
        assertEquals("一寸", print.text(R.id.composing_title))
    }

    @Test
    fun kotlinAlipayIsUnpaidAndTheFreeOrderSavesItsPhotos() {
        val (spec, result) = OlderOrder.made("二寸")
        val preview = Robolectric.buildActivity(KtPreviewActivity::class.java, OlderOrder.intent(KtPreviewActivity::class.java, spec, result)).setup().get()
        Screens.settle(500)
        preview.findViewById<View>(R.id.preview_pay_button).performClick()
        val payment: KtPaymentActivity = Screens.follow(preview)
        assertEquals("9.90", payment.text(R.id.payment_root_word) + payment.text(R.id.payment_suffix))

        // Alipay: the order string comes from the order's own address, the billing stand-in answers unpaid
        OlderOrder.later()
        payment.findViewById<View>(R.id.btn_payment_pay).performClick()
        Screens.settle(2000)
        // The path names this very order id. The leading space stops a longer path that merely
        // ends the same way from matching.
        assertTrue(Backend.server.requests.any { it.startsWith("POST ") && it.endsWith(" /order/${result.order_id}/alipay") })
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast())

        // the free code: the photos are saved under their own names and the extraction code shows
        payment.findViewById<EditText>(R.id.payment_discount_edit_view).setText("FREE2024")
        // Two clicks with later() between them; without it, the guard would drop the second click
        // for coming too soon.
        payment.findViewById<View>(R.id.btn_payment_pay).performClick()
        Screens.settle(1000)
        OlderOrder.later()
        payment.findViewById<View>(R.id.btn_payment_pay).performClick()
        Screens.settle(3000)
        val extract: KtExtractPicActivity = Screens.follow(payment)
        // Both the plain and the _print file of photo 0 are written under BASE_FOLDER_NAME, named
        // by the order id.
        assertTrue(File(Config.BASE_FOLDER_NAME, "${result.order_id}_0.jpg").length() > 0)
        assertTrue(File(Config.BASE_FOLDER_NAME, "${result.order_id}_0_print.jpg").length() > 0)
        Screens.settle(1000)
        extract.findViewById<View>(R.id.extract_download).performClick()
        Screens.settle(500)
        // The extraction code is shown in a popup window, so it is read from the latest
        // PopupWindow rather than from the activity.
        val pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(pop.contentView.findViewById<TextView>(R.id.tv_extract_code).text.matches(Regex("\\d{6}")))

        // the paid order's photo sent by e-mail
        extract.findViewById<View>(R.id.extract_email).performClick()
        val mail = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        mail.findViewById<EditText>(R.id.et_email_input).setText("li@example.com")
        mail.findViewById<View>(R.id.btn_send_email).performClick()
        Screens.settle(1000)
        assertEquals("证件照已发送至 li@example.com", ShadowToast.getTextOfLatestToast())

        // an order that is not paid: the server refuses to mail it
        val unpaid = OlderOrder.made("二寸").second.order_id
        // Copies the paid screen's intent and replaces only order_id, so everything else the
        // screen reads stays the same.
        val other = Robolectric.buildActivity(KtExtractPicActivity::class.java, Intent(extract.intent).putExtra("order_id", unpaid)).setup().get()
        Screens.settle(1000)
        other.findViewById<View>(R.id.extract_email).performClick()
        val otherMail = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        otherMail.findViewById<EditText>(R.id.et_email_input).setText("li@example.com")
        otherMail.findViewById<View>(R.id.btn_send_email).performClick()
        Screens.settle(1000)
        // The request is still sent; the refusal comes from the server's answer, which the toast
        // reports.
        assertTrue(Backend.server.requests.any { it.startsWith("POST ") && it.endsWith(" /order/$unpaid/email") })
        assertEquals("发送失败，请稍后再试", ShadowToast.getTextOfLatestToast())
    }
}

/** An order of the older generation as its camera makes it: a photo of the spec uploaded through the app's ApiService. */
object OlderOrder {

    /**
     * Every call uploads a new photo, so each call yields a separate order.
     */
    fun made(keyword: String): Pair<Spec, UploadResultBean.Result> {
        Backend.server
        val api = ApiClient.getInstance().create(ApiService::class.java)
        // first with an exact name, because a search by keyword may also return other specs.
        val spec = api.searchSpec(keyword).execute().body()!!.specs!!.first { it.name == keyword }
        // a photo of the spec's pixels on a white background, 300 dpi
        val bitmap = Bitmap.createBitmap(spec.width_px!!.toInt(), spec.height_px!!.toInt(), Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.WHITE)
            // The oval is placed in proportion to the bitmap, so every spec size gets the same
            // face layout.
            drawOval(bitmap.width * 0.3f, bitmap.height * 0.25f, bitmap.width * 0.7f, bitmap.height * 0.65f, Paint().apply { color = Color.rgb(230, 190, 160) })
        }
        val jpeg = java.io.ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray()
        // These bytes are patched after compress and before Base64 encoding, so the change travels
        // inside the uploaded file.
        jpeg[13] = 1; jpeg[14] = 1; jpeg[15] = 44; jpeg[16] = 1; jpeg[17] = 44
        // java.util.Base64 is used here rather than android.util.Base64; both give standard Base64
        // without line breaks.
        val body = """{"spec_id":"${spec.spec_id}","file":"${Base64.getEncoder().encodeToString(jpeg)}","version_number":"1"}"""
        val result = api.uploadPhoto(body.toRequestBody("application/json".toMediaType())).execute().body()!!.result!!
        return spec to result
    }

    /**
     * Spec and result go in as extras named spec and result, which the preview screens read.
     */
    fun intent(screen: Class<out Activity>, spec: Spec, result: UploadResultBean.Result): Intent =
            Intent(RuntimeEnvironment.getApplication(), screen).putExtra("spec", spec).putExtra("result", result)

    /** Lets the screens' double-tap guards (2 s) pass. */
    fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
}

/**
 * Reads a TextView's text by id as a String; a null from findViewById throws here.
 */
internal fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()
