/*
 * Bundles a camera's info with its init callback; only this module can construct it.
 */
package com.cymezo.camera.models

import com.cymezo.camera.InitCallback
import com.cymezo.camera.config.CameraInfo

class CameraRequest internal constructor(
    val cameraInfo: CameraInfo,
    val callback: InitCallback
)
