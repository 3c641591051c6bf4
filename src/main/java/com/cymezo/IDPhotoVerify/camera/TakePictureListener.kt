/*
 * Callback pair for a capture: the picture bytes with their camera, or a failure.
 */
package com.cymezo.IDPhotoVerify.camera

import android.hardware.Camera

interface TakePictureListener {
    fun takePictureSuccess(data: ByteArray, camera: Camera)
    fun takePictureFailed()
}
