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
import com.cymezo.IDPhotoVerify.activity.CameraActivity
import com.cymezo.IDPhotoVerify.activity.PreviewActivity
import com.cymezo.IDPhotoVerify.model.bean.UploadResultBean
import com.cymezo.IDPhotoVerify.network.ApiClient
import com.cymezo.IDPhotoVerify.network.ApiService
import com.cymezo.institute.Backend
import com.cymezo.institute.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** J29: a photo picked in the older camera screen passes the face and environment checks, is uploaded, and the made photos are previewed. */
@RunWith(RobolectricTestRunner::class)
class OlderCameraPreviewTest {

    @Test
    fun pickedPhotoIsMadeAndPreviewed() {
        Backend.server
        val app = RuntimeEnvironment.getApplication()
        val spec = ApiClient.getInstance().create(ApiService::class.java).searchSpec("一寸").execute().body()!!.specs!![0]
        val camera = Robolectric.buildActivity(CameraActivity::class.java, Intent(app, CameraActivity::class.java).putExtra("spec", spec)).setup().get()

        // a gallery app on the host, and a picture in it: a face-coloured oval before an evenly lit wall
        val pick = Intent(Intent.ACTION_PICK).setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        shadowOf(app.packageManager).addResolveInfoForIntent(pick, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "gallery"; name = "gallery.Pick"; applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = "gallery" } }
        })
        val photo = File(app.cacheDir, "portrait.jpg")
        val bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.rgb(150, 160, 170))
            drawOval(200f, 200f, 400f, 480f, Paint().apply { color = Color.rgb(230, 190, 160) })
        }
        photo.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }

        camera.useGallery(null)
        val asked = shadowOf(camera).nextStartedActivityForResult
        shadowOf(camera).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        Screens.settle(4000)

        assertTrue(Backend.server.requests.any { it.startsWith("POST ") && it.endsWith("/upload") })
        val next = shadowOf(camera).nextStartedActivity
        assertEquals(PreviewActivity::class.java.name, next.component!!.className)
        val result = next.getSerializableExtra("result") as UploadResultBean.Result
        assertTrue(result.url!!.isNotEmpty())
        val preview = Robolectric.buildActivity(PreviewActivity::class.java, next).setup().get()
        Screens.settle(500)
        assertTrue(!preview.isFinishing)
    }
}
