package com.cymezo.idPhotoVerify.doodle

import android.graphics.Bitmap
import android.graphics.BitmapFactory

/** Pictures of the beauty screen read from files. */
object DoodleImageUtils {

    /** The picture in the file, or null when there is none. */
    fun getBitmap(path: String): Bitmap? = BitmapFactory.decodeFile(path)
}
