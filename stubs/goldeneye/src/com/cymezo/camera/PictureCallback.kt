/* Stand-in for GoldenEye's PictureCallback (co.infinum.goldeneye, see GoldenEye.kt): receives the picture taken. */
package com.cymezo.camera

import android.graphics.Bitmap

interface PictureCallback {
    fun onPictureTaken(picture: Bitmap)
    fun onError(t: Throwable)
}
