package com.cymezo.IDPhotoVerify.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.cymezo.IDPhotoVerify.config.Config
import okhttp3.ResponseBody
import java.io.File
import java.io.IOException

/**
 * Downloaded ID photos land in the app's photo folder (Config.BASE_FOLDER_NAME, "证件照研究院"),
 * where the album finds them.
 */
object ImageSaver {

    /** Writes the picture under the file's own name (folders of fileName dropped), tells the media scanner, and returns its path. */
    @Throws(IOException::class)
    fun saveImage(body: ResponseBody?, fileName: String, context: Context): String {
        if (body == null) {
            throw IOException("no picture for $fileName")
        }
        val dir = File(Config.BASE_FOLDER_NAME)
        if (!dir.exists() && !dir.mkdirs()) {
            throw IOException("can't make $dir")
        }
        val file = File(dir, File(fileName).name)
        body.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
        return file.absolutePath
    }
}
