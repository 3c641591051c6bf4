package com.cymezo.IDPhotoVerify

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.cymezo.IDPhotoVerify.activity.CameraActivity
import com.cymezo.IDPhotoVerify.activity.CameraActivityOther
import com.cymezo.IDPhotoVerify.activity.EnvironmentVerifyActivity
import com.cymezo.IDPhotoVerify.activity.PreviewActivity
import com.cymezo.IDPhotoVerify.model.bean.UploadResultBean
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

/** a photo picked in the older camera screen passes the face and environment checks, is uploaded, and the made photos are previewed; the checks' failure paths. */
@RunWith(RobolectricTestRunner::class)
class OlderCameraPreviewTest {

    private val app = RuntimeEnvironment.getApplication()
    private val spec by lazy { ApiClient.getInstance().create(ApiService::class.java).searchSpec("一寸").execute().body()!!.specs!![0] }

    /** Picks a 600x800 picture (drawn by [draw]), or a file of [bytes], from the gallery in the older camera screen and lets the checks and upload run. */
    private fun pickPicture(bytes: ByteArray? = null, draw: Canvas.() -> Unit): CameraActivity {
        Backend.server
        val camera = Robolectric.buildActivity(CameraActivity::class.java, Intent(app, CameraActivity::class.java).putExtra("spec", spec)).setup().get()
        // a gallery app on the host, and the picture in it
        val pick = Intent(Intent.ACTION_PICK).setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        shadowOf(app.packageManager).addResolveInfoForIntent(pick, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "gallery"; name = "gallery.Pick"; applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = "gallery" } }
        })
        val photo = File(app.cacheDir, "portrait.jpg")
        val bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).draw()
        photo.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        bytes?.let { photo.writeBytes(it) }

        camera.useGallery(null)
        val asked = shadowOf(camera).nextStartedActivityForResult
        shadowOf(camera).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        Screens.settle(4000)
        return camera
    }

    private val face = Paint().apply { color = Color.rgb(230, 190, 160) }

    @Test
    fun pickedPhotoIsMadeAndPreviewed() {
        // a face-coloured oval before an evenly lit wall
        val camera = pickPicture { drawColor(Color.rgb(150, 160, 170)); drawOval(200f, 200f, 400f, 480f, face) }

        assertTrue(Backend.server.requests.any { it.startsWith("POST ") && it.endsWith("/upload") })
        val next = shadowOf(camera).nextStartedActivity
        assertEquals(PreviewActivity::class.java.name, next.component!!.className)
        val result = next.getSerializableExtra("result") as UploadResultBean.Result
        assertTrue(result.url!!.isNotEmpty())
        assertEquals(1, result.check)
        val preview = Robolectric.buildActivity(PreviewActivity::class.java, next).setup().get()
        Screens.settle(500)
        assertTrue(!preview.isFinishing)
    }

    /** A picked file that is no picture closes the progress dialog and says so. */
    @Test
    fun undecodableFileClosesTheDialog() {
        pickPicture("not a picture".toByteArray()) {}
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("制作图片失败", ShadowToast.getTextOfLatestToast())
    }

    /** A face at the picture's edge fails the environment check: each row names its score and only the centring row fails. */
    @Test
    fun offCentreFaceShowsTheNamedEnvironmentRows() {
        val camera = pickPicture { drawColor(Color.rgb(150, 160, 170)); drawOval(20f, 200f, 160f, 480f, face) }
        val screen: EnvironmentVerifyActivity = Screens.follow(camera)
        val rows = Screens.texts(screen.findViewById<View>(R.id.environment_verify_facial).parent.parent as View)
        assertEquals(listOf("面部占比", "通过", "视线倾斜角度", "通过", "双眼倾斜角度", "通过", "双肩倾斜角度", "通过",
                "服装占比", "通过", "脸部存在多余区域", "通过", "脸部偏离中心", "不通过"), rows)
        assertEquals("重新拍照", screen.findViewById<Button>(R.id.environment_verify_button).text.toString())
    }

    /** A wall of two colours fails the made photo's background test: the preview shows the failure and retakes with the other camera. */
    @Test
    fun failedCheckOffersTheRetake() {
        val camera = pickPicture {
            drawColor(Color.rgb(60, 60, 60))
            drawRect(300f, 0f, 600f, 800f, Paint().apply { color = Color.rgb(220, 220, 220) })
            drawOval(200f, 200f, 400f, 480f, face)
        }
        val preview: PreviewActivity = Screens.follow(camera)
        Screens.settle(500)
        assertEquals("未通过合规性检测", preview.findViewById<TextView>(R.id.tv_check_result).text.toString())
        preview.findViewById<Button>(R.id.btn_retake).performClick()
        val retake = shadowOf(preview).nextStartedActivity
        assertEquals(CameraActivityOther::class.java.name, retake.component!!.className)
        assertEquals(spec.spec_id, (retake.getSerializableExtra("spec") as com.cymezo.IDPhotoVerify.model.bean.Spec).spec_id)
    }
}
