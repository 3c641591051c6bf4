/* Stand-in for GoldenEye's InitCallback (co.infinum.goldeneye, see GoldenEye.kt): hears when an opened camera is ready. */
package com.cymezo.camera

import com.cymezo.camera.config.CameraConfig

abstract class InitCallback {
    /** The camera is open; [config] can be changed now. */
    open fun onReady(config: CameraConfig) {}

    /** The preview is running. */
    open fun onActive() {}

    abstract fun onError(t: Throwable)
}
