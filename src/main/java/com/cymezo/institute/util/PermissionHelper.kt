package com.cymezo.institute.util

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Runtime permissions of one screen. The code names the permission set, as in MessageDialog's
 * status: 0 camera and storage, -1 camera, -2 storage (saving to the album). Permissions already
 * granted answer at once; otherwise the system asks and the screen hands the result to
 * onRequestPermissionsResult.
 */
class PermissionHelper(private val activity: Activity) {

    interface PermissionGrantedCallback {
        fun onGranted()
    }

    interface PermissionDeniedCallback {
        fun onDenied()
    }

    private class Pending(val granted: PermissionGrantedCallback?, val denied: PermissionDeniedCallback?)

    private val pending = HashMap<Int, Pending>()

    fun request(code: Int, granted: PermissionGrantedCallback?, denied: PermissionDeniedCallback?) =
        requestPermission(code, granted, denied)

    fun requestPermission(code: Int, granted: PermissionGrantedCallback?, denied: PermissionDeniedCallback?) {
        val missing = permissionsOf(code).filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            granted?.onGranted()
            return
        }
        // Activity request codes must be >= 0 and fit in 16 bits.
        val requestCode = REQUEST_BASE + (code and 0xff)
        pending[requestCode] = Pending(granted, denied)
        ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val callbacks = pending.remove(requestCode) ?: return
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            callbacks.granted?.onGranted()
        } else {
            callbacks.denied?.onDenied()
        }
    }

    companion object {
        private const val REQUEST_BASE = 0x3100

        private val STORAGE = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )

        fun permissionsOf(code: Int): Array<String> = when (code) {
            -1 -> arrayOf(Manifest.permission.CAMERA)
            -2 -> STORAGE
            else -> arrayOf(Manifest.permission.CAMERA) + STORAGE
        }
    }
}
