/*
 * Checks that a photo picked on the spec sheet screen is sent to the test server for checking and
 * that the result screen shows the passed verdict. The spec comes from the server's own search.
 * The photo is drawn at that spec's pixel size, and its JPEG header is patched to the asked
 * density. Each pick runs through checkOrTakePic, which starts an activity for a result that the
 * test answers by hand. An empty file is picked first to cover the failed upload, then the real
 * photo, all on the same sheet instance.
 */
package com.cymezo.IDPhotoVerify

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.widget.TextView
import com.cymezo.IDPhotoVerify.activity.DetectionResultActivity
import com.cymezo.IDPhotoVerify.activity.SpecInfoActivity
import com.cymezo.IDPhotoVerify.network.ApiClient
import com.cymezo.IDPhotoVerify.network.ApiService
import com.cymezo.institute.Backend
import com.cymezo.institute.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** a photo picked on the older spec sheet is checked by the server against the spec and the verdict shows. */
@RunWith(RobolectricTestRunner::class)
class OlderPhotoCheckTest {

    @Test
    fun pickedPhotoIsCheckedAgainstTheSpec() {
        // Reading the lazy property starts the test server before the first API call, so the
        // search below has something to answer it.
        Backend.server
        val app = RuntimeEnvironment.getApplication()
        // The spec is the first result of a real search through the app's own Retrofit service;
        // the test fails here with an exception if the body or its spec list is null or empty.
        val spec = ApiClient.getInstance().create(ApiService::class.java).searchSpec("一寸").execute().body()!!.specs!![0]
        val intent = Intent(app, SpecInfoActivity::class.java).putExtra("spec", spec).putExtra("activity_switch", 0)
        val sheet = Robolectric.buildActivity(SpecInfoActivity::class.java, intent).setup().get()

        // a photo of the spec's pixels on a white background
        val photo = File(app.cacheDir, "idphoto.jpg")
        // The bitmap takes the spec's own pixel size, so the photo already matches the spec's
        // dimensions before any check runs.
        val bitmap = Bitmap.createBitmap(spec.width_px!!.toInt(), spec.height_px!!.toInt(), Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.WHITE)
            drawOval(90f, 100f, 205f, 260f, Paint().apply { color = Color.rgb(230, 190, 160) })
        }
        // The image is encoded to memory first so that its header bytes can be edited before the
        // file is written.
        val jpeg = java.io.ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray()
        // saved at 300 dpi, as the spec asks (JFIF density: units 1 = dots per inch, x and y)
        assertEquals("JFIF", String(jpeg, 6, 4))
        // Byte 13 is the unit, and bytes 14–15 and 16–17 are the x and y densities, each stored
        // big-endian, so 1 and 44 give 1×256+44 = 300.
        jpeg[13] = 1; jpeg[14] = 1; jpeg[15] = 44; jpeg[16] = 1; jpeg[17] = 44
        photo.writeBytes(jpeg)

        // an empty picked file can't be sent: the dialog closes and the user is told
        val empty = File(app.cacheDir, "empty.jpg").apply { writeBytes(ByteArray(0)) }
        // The null argument stands for the click's view; the call starts the pick that
        // receiveResult answers just below.
        sheet.checkOrTakePic(null)
        // The pick is answered with RESULT_OK and the URI of a zero-byte file, so the failure
        // comes from the upload and not from a cancelled pick.
        shadowOf(sheet).receiveResult(shadowOf(sheet).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(empty)))
        // The upload attempt and its failure handling get time to run before the dialog and toast
        // are checked.
        Screens.settle(1000)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("图片上传失败，请稍后再试", ShadowToast.getTextOfLatestToast())

        sheet.checkOrTakePic(null)
        // The started request is kept so that its intent can be matched when the result is
        // delivered.
        val asked = shadowOf(sheet).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, asked.intent.action)
        shadowOf(sheet).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // A longer wait, because this time the upload succeeds and the server's check and the move
        // to the result screen both have to finish.
        Screens.settle(3000)

        // The server logs each request as a method, host and path string, so a POST whose path
        // ends in /check shows the photo reached the check endpoint.
        assertTrue(Backend.server.requests.any { it.startsWith("POST ") && it.endsWith("/check") })
        // Screens.follow takes the activity the sheet started next, typed as the result screen.
        val result: DetectionResultActivity = Screens.follow(sheet)
        assertEquals("检测通过，照片合格", result.findViewById<TextView>(R.id.detection_result_tv).text.toString())
    }
}
