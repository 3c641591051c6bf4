/*
 * Drives two older-generation flows under Robolectric. The first uploads a white photo through
 * ApiService to get an order, stores a blue JPEG by name in the server's file store, and hands
 * both to the background carousel as a Result. It then follows the crop screen, the size dialog
 * and the cropper, and pays. The second writes two greys at ImageStore's beauty and original
 * paths, then checks which one was uploaded and what the payment intent carries. Screens.settle
 * lets network callbacks finish before each assertion.
 */
package com.cymezo.IDPhotoVerify

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.cymezo.IDPhotoVerify.main.BJHuanbeijing
import com.cymezo.IDPhotoVerify.main.Caijian
import com.cymezo.IDPhotoVerify.main.PaymentActivity1
import com.cymezo.IDPhotoVerify.model.bean.Result
import com.cymezo.IDPhotoVerify.network.ApiClient
import com.cymezo.IDPhotoVerify.network.ApiService
import com.cymezo.IDPhotoVerify.util.FilePaths
import com.cymezo.IDPhotoVerify.util.ImageStore
import com.cymezo.IDPhotoVerify.view.toggle.LabeledSwitch
import com.cymezo.idPhotoVerify.doodle.BeautyActivity
import com.cymezo.idPhotoVerify.main.PaymentActivity
import com.cymezo.institute.Backend
import com.cymezo.institute.Screens
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * the older generation's tools, each from the screen the host starts: the background carousel (BJHuanbeijing) crops
 * its picture to a size (Caijian, talneno's crop screen) and pays for it (PaymentActivity1); the beauty screen sends
 * the picture the user chose (beautified or plain) to be made and opens the payment.
 */
@RunWith(RobolectricTestRunner::class)
class OlderBeautyCropTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Encodes a 600x800 JPEG at quality 90: the fill colour with a skin-toned oval from (200,200)
     * to (400,480). Pixel (5,5) therefore keeps the fill colour that the assertions read back.
     */
    private fun jpeg(color: Int): ByteArray {
        val bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply { drawColor(color); drawOval(200f, 200f, 400f, 480f, Paint().apply { this.color = Color.rgb(230, 190, 160) }) }
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
    }

    /**
     * Depth-first search of the view tree for a Button whose text equals text exactly. Children
     * are tried in index order, the first match wins, and null comes back if none matches. It is
     * used where a button has to be found by its label rather than an id.
     */
    private fun button(root: View, text: String): Button? = when (root) {
        is Button -> root.takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { button(root.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun backgroundPictureIsCroppedToSizeAndPaid() {
        // The bare read runs Backend.server's getter before ApiClient or any screen makes a
        // request.
        Backend.server
        // what the host hands the carousel: an order the stand-in opened and its pictures, kept there by name
        val body = """{"spec_id":"1","file":"${Base64.encodeToString(jpeg(Color.WHITE), Base64.NO_WRAP)}"}"""
        // The server's answer supplies order_id, serial_number and fee. The Result below carries
        // them, so the payment screen can be checked against them.
        val made = ApiClient.getInstance().create(ApiService::class.java).uploadPhoto(body.toRequestBody("application/json".toMediaType())).execute().body()!!.result!!
        // Stored under the same name that file_name_list gives, so the carousel's download of that
        // name returns this blue picture.
        Backend.server.store.files["J34_blue.jpg"] = jpeg(Color.rgb(67, 142, 219))
        val result = Result().apply {
            order_id = made.order_id; serial_number = made.serial_number; fee = made.fee
            file_name_list = listOf("J34_blue.jpg"); size = listOf(600, 800)
        }
        val carousel = Robolectric.buildActivity(BJHuanbeijing::class.java, Intent(app, BJHuanbeijing::class.java).putExtra("result", result)).setup().get()
        Screens.settle(500)

        carousel.findViewById<Button>(R.id.button).performClick()
        val crop: Caijian = Screens.follow(carousel)
        Screens.settle(1500)   // the picture is downloaded, then the size dialog opens
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.findViewById<EditText>(R.id.kuan_img).setText("300")
        dialog.findViewById<EditText>(R.id.gao_img).setText("300")
        dialog.findViewById<Button>(R.id.queding).performClick()
        // The crop screen started the cropper for a result; building the cropper from that same
        // intent replays the request it made.
        val asked = shadowOf(crop).nextStartedActivityForResult
        val cropper = Robolectric.buildActivity(talneno.Caijian.ImageCropActivity::class.java, asked.intent).setup().get()
        button(cropper.window.decorView, "确定")!!.performClick()
        // Feeds the cropper's result code back to the crop screen with an empty Intent, after
        // which the cropped file is expected at FilePaths.cropPath.
        shadowOf(crop).receiveResult(asked.intent, shadowOf(cropper).resultCode, Intent())
        val cropped = BitmapFactory.decodeFile(FilePaths.cropPath)
        assertEquals(300, cropped.width)
        assertEquals(300, cropped.height)
        // Pixel (5,5) lies outside the oval, so it should carry the served rgb(67,142,219). The
        // 190 and 90 bounds allow for JPEG drift while still ruling out the white upload.
        assertTrue(Color.blue(cropped.getPixel(5, 5)) > 190 && Color.red(cropped.getPixel(5, 5)) < 90)   // the served blue picture

        crop.findViewById<Button>(R.id.button1).performClick()
        val pay: PaymentActivity1 = Screens.follow(crop)
        assertEquals(made.serial_number, pay.findViewById<TextView>(R.id.payment_serial_number).text.toString())
        assertEquals("9.90", pay.findViewById<TextView>(R.id.payment_root_word).text.toString() + pay.findViewById<TextView>(R.id.payment_suffix).text)
        pay.findViewById<View>(R.id.btn_payment_pay).performClick()
        Screens.settle(1500)
        // the cropped picture goes with the Alipay request (the Alipay stand-in answers unpaid)
        assertTrue(Backend.server.requests.any { it.startsWith("POST ") && it.endsWith("/photo_order/alipay") })
    }

    @Test
    fun beautyChoiceIsMadeAndPaid() {
        Backend.server
        // the beauty session's two pictures, as the host leaves them
        val store = ImageStore(app)
        File(store.getBeautyPath()).writeBytes(jpeg(Color.rgb(250, 250, 250)))
        File(store.getOriginalPath()).writeBytes(jpeg(Color.rgb(200, 200, 200)))
        val intent = Intent(app, BeautyActivity::class.java).putExtra("imageKey", "J34_original").putExtra("specId", "1")
            .putExtra("isPrint", true).putExtra("specName", "一寸")
        val beauty = Robolectric.buildActivity(BeautyActivity::class.java, intent).setup().get()

        beauty.findViewById<LabeledSwitch>(R.id.sw_beauty).performClick()   // the plain picture
        beauty.findViewById<Button>(R.id.bt_save).performClick()
        Screens.settle(3000)

        // The last PUT under /oss/ is the upload. Its last path segment is the key under which the
        // server's file store holds the sent bytes.
        val key = Backend.server.requests.last { it.startsWith("PUT ") && it.contains(" /oss/") }.substringAfterLast('/')
        val sent = BitmapFactory.decodeByteArray(Backend.server.store.files[key], 0, Backend.server.store.files[key]!!.size)
        // A red near 200 matches the original (200 grey) and not the beautified 250, showing the
        // plain picture was sent.
        assertTrue(Color.red(sent.getPixel(5, 5)) in 190..210)
        val next = shadowOf(beauty).nextStartedActivity
        assertEquals(PaymentActivity::class.java.name, next.component!!.className)
        // With a default of true, a missing extra fails the check; false follows the switch turned
        // off by the click above.
        assertFalse(next.getBooleanExtra("isOn", true))
        assertEquals(9.9f, next.getFloatExtra("fee", 0f), 0.001f)
        assertTrue(next.getStringExtra("serialNumber")!!.isNotEmpty())
    }
}
