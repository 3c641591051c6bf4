/* Stand-in for GoldenEye's CameraApi (co.infinum.goldeneye, see GoldenEye.kt). */
package com.cymezo.camera.models

enum class CameraApi { CAMERA1, CAMERA2 }
