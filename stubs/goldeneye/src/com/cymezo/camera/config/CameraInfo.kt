/* Stand-in for GoldenEye's CameraInfo (co.infinum.goldeneye, see GoldenEye.kt): one camera of the device. */
package com.cymezo.camera.config

import com.cymezo.camera.models.Facing

class CameraInfo(val id: String, val facing: Facing)
