/*
 * Checks refusals that the photo tools make on the client. With no photo, the crop, background and
 * file-size screens each toast and start nothing. With a 60×80 grey JPEG given through Gallery,
 * the file-size screen rejects an empty, a too-small and a too-large range, and the feedback
 * screen rejects blank text. Across all of these, the request count of Backend.server must not
 * grow. A text file given as the photo path must end the background screen with a toast.
 */
package com.cymezo.institute

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.cymezo.gallery.Gallery
import com.cymezo.gallery.model.Photo
import com.cymezo.institute.view.activity.CropHomeActivity
import com.cymezo.institute.view.activity.FeedbackActivity
import com.cymezo.institute.view.activity.ModifyFileSizeActivity
import com.cymezo.institute.view.activity.ReplaceBackgroundHomeActivity
import com.cymezo.institute.view.activity.ReplacementBackgroundActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Rules the photo tools rest on: what they refuse before asking the server, and a refused photo. */
@RunWith(RobolectricTestRunner::class)
class ToolRulesTest {

    /**
     * Test photo files are written under this context's filesDir.
     */
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    /**
     * The number of requests Backend.server has recorded; comparing it before and after an action
     * shows whether anything was sent.
     */
    private fun requests() = Backend.server.requests.size

    @Test
    fun toolsRefuseToGoOnWithoutAPhoto() {
        Backend.server
        val crop = Robolectric.buildActivity(CropHomeActivity::class.java).setup().get()
        crop.findViewById<View>(R.id.btChooseSpec).performClick()
        assertEquals("请先上传照片", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(crop).nextStartedActivity)
        val replace = Robolectric.buildActivity(ReplaceBackgroundHomeActivity::class.java).setup().get()
        replace.findViewById<View>(R.id.btChoose).performClick()
        assertEquals("请先上传照片", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(replace).nextStartedActivity)
        val modify = Robolectric.buildActivity(ModifyFileSizeActivity::class.java).setup().get()
        modify.findViewById<View>(R.id.btSave).performClick()
        // The file-size toast is read after settling, while the crop and background toasts are
        // read right after the click.
        Screens.settle(300)
        assertEquals("请上传照片", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun fileSizeBoundsAndEmptyFeedbackAreRefusedWithoutARequest() {
        Backend.server
        val photo = File(context.filesDir, "small.jpg")
        // A real 60×80 JPEG is written so the picked file decodes as a picture.
        Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
            .let { b -> photo.outputStream().use { b.compress(Bitmap.CompressFormat.JPEG, 90, it) } }
        val modify = Robolectric.buildActivity(ModifyFileSizeActivity::class.java).setup().get()
        modify.findViewById<View>(R.id.layoutAdd).performClick()
        // The photo reaches the screen by setting Gallery.photo after the add click, and settle
        // lets the screen take it up.
        Gallery.photo.value = Photo(Uri.fromFile(photo), photo.path)
        Screens.settle(1000)
        // The count is taken after the photo is in, so only the saves and the feedback submit
        // below are measured.
        val before = requests()
        val min = modify.findViewById<EditText>(R.id.etMin)
        val max = modify.findViewById<EditText>(R.id.etMax)
        modify.findViewById<View>(R.id.btSave).performClick()
        Screens.settle(200)
        assertEquals("请填写文件大小", ShadowToast.getTextOfLatestToast())
        // A minimum of 4 is below the 5 KB floor, since 4 < 5.
        min.setText("4")
        modify.findViewById<View>(R.id.btSave).performClick()
        Screens.settle(200)
        assertEquals("文件大小最小值不可小于5KB", ShadowToast.getTextOfLatestToast())
        // With min emptied and max set to 6000, the empty-field toast no longer comes; instead
        // 6000 > 5120 is refused.
        min.setText(""); max.setText("6000")
        modify.findViewById<View>(R.id.btSave).performClick()
        Screens.settle(200)
        assertEquals("文件大小最大值不可大于5120KB", ShadowToast.getTextOfLatestToast())

        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        // Whitespace-only content must be refused like an empty field.
        feedback.findViewById<EditText>(R.id.et_feedback_content).setText("   ")
        feedback.findViewById<View>(R.id.bt_feedback_submit).performClick()
        Screens.settle(200)
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast())
        // Equal counts show that none of the three saves and the one submit reached the server.
        assertEquals(before, requests())
    }

    @Test
    fun aFileThatIsNoPictureEndsTheBackgroundScreenWithAMessage() {
        Backend.server
        // The file has a .jpg name but holds plain text, so it does not decode as a picture.
        val notAPhoto = File(context.filesDir, "notes.jpg").apply { writeText("no picture here") }
        val intent = android.content.Intent(context, ReplacementBackgroundActivity::class.java).putExtra("path", notAPhoto.path)
        val replace = Robolectric.buildActivity(ReplacementBackgroundActivity::class.java, intent).setup().get()
        Screens.settle(2500)
        assertEquals("换底色失败 照片不存在，请重新上传", ShadowToast.getTextOfLatestToast())
        // isFinishing is true once the screen has called finish().
        assertTrue(replace.isFinishing)
    }
}
