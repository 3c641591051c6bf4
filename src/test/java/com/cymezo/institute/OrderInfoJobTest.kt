/*
 * Drives a paid order's detail screen through its actions in turn, on one activity. It checks the
 * state and id texts, copies the id, saves the photo to the camera folder, mails it zipped, and
 * opens the original-photo note. Each step clicks, waits with Screens.settle, and reads the effect
 * from one of several places. These are the clipboard, the file system, Backend.server's mailbox
 * or store, or the latest toast or dialog. The save and mail dialogs are both looked up under the
 * tag saveDialog, each found after its own click.
 */
package com.cymezo.institute

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.graphics.BitmapFactory
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.cymezo.institute.util.DownloadHelper
import com.cymezo.institute.view.activity.OrderInfoActivity
import com.google.gson.JsonObject
import java.util.Properties
import java.util.zip.ZipInputStream
import javax.mail.Session
import javax.mail.internet.MimeMessage
import javax.mail.internet.MimeMultipart
import javax.mail.internet.MimeUtility
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** the paid order's detail shows it, copies its id, saves its photo from the server into the gallery folder, mails it zipped, and names the original's size. */
@RunWith(RobolectricTestRunner::class)
class OrderInfoJobTest {

    @Test
    fun paidOrderDetailCopiesItsIdAndSavesThePhoto() {
        Backend.server
        val intent = OrderJob.paidOrder("身份证")
        val orderId = intent.getStringExtra("order_id")!!
        val detail = Robolectric.buildActivity(OrderInfoActivity::class.java, intent).setup().get()
        Screens.settle(1500)
        assertEquals("订单已付款", detail.findViewById<TextView>(R.id.tv_order_state).text.toString())
        assertEquals(orderId, detail.findViewById<TextView>(R.id.tv_order_id).text.toString())

        detail.findViewById<View>(R.id.bt_copy_order_id).performClick()
        val clipboard = detail.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(orderId, clipboard.primaryClip!!.getItemAt(0).text.toString())

        java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM").mkdirs()   // as on a device
        // Granting both storage permissions up front lets the save pass its permission check
        // without a prompt.
        shadowOf(detail.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        detail.findViewById<View>(R.id.bt_left).performClick()
        Screens.settle(500)
        // requireView throws if the dialog's view has not been created, which is why the settle
        // comes before it.
        val save = detail.supportFragmentManager.findFragmentByTag("saveDialog") as DialogFragment
        save.requireView().findViewById<View>(R.id.bt_save_photo).performClick()
        Screens.settle(2000)
        // single() fails unless the camera folder holds exactly one file, so a leftover or a
        // second save would fail the test.
        val saved = DownloadHelper.cameraDir().listFiles()!!.single()
        val photo = BitmapFactory.decodeFile(saved.path)
        assertEquals(listOf(358, 441), listOf(photo.width, photo.height))   // the spec's pixels

        detail.findViewById<View>(R.id.bt_left).performClick()   // e-mail: the photo, zipped, reaches the mail server
        Screens.settle(500)
        val mailDialog = (detail.supportFragmentManager.findFragmentByTag("saveDialog") as DialogFragment).requireView()
        mailDialog.findViewById<EditText>(R.id.et_mail).setText("li@example.com")
        // The mail count is taken before sending, so the loop below can tell when a new mail has
        // arrived.
        val mailed = Backend.server.mailbox.mails.size
        mailDialog.findViewById<View>(R.id.bt_send_email).performClick()
        var waited = 0
        // Polls at most 40 times at 250 ms, about 10 seconds, and stops as soon as the mailbox
        // grows. The settle after it lets the toast show.
        while (Backend.server.mailbox.mails.size == mailed && waited++ < 40) Screens.settle(250)
        Screens.settle(500)
        assertEquals("已打包发送到邮箱！", ShadowToast.getTextOfLatestToast())
        val mail = Backend.server.mailbox.mails.last()
        assertEquals(listOf("li@example.com"), mail.to)
        // ISO-8859-1 maps each character back to one byte, so MimeMessage parses the raw message
        // unchanged.
        val message = MimeMessage(Session.getInstance(Properties()), mail.data.byteInputStream(Charsets.ISO_8859_1))
        assertEquals("您的电子证件照", message.subject)
        // The zip is the second body part, at index 1.
        val zip = (message.content as MimeMultipart).getBodyPart(1)
        // decodeText turns the MIME-encoded file name back into its Chinese text.
        assertEquals("证件照.zip", MimeUtility.decodeText(zip.fileName))
        ZipInputStream(zip.inputStream).use { assertEquals("photo_1.jpg", it.nextEntry!!.name) }

        detail.findViewById<View>(R.id.ivOriPic).performClick()   // the note on the original photo
        @Suppress("UNCHECKED_CAST")
        val order = (Backend.server.store.state["orders"] as Map<String, JsonObject>)[orderId]!!
        val px = order.getAsJsonArray("origin_px").map { it.asInt }
        // Integer division gives whole KB rounded down; 52,000 bytes, for example, gives 50.
        val kb = Backend.server.store.files[order.get("origin_key").asString]!!.size / 1024
        assertEquals("原图尺寸为${px[0]} x ${px[1]}px，文件大小为${kb}KB", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvNote).text.toString())
    }
}
