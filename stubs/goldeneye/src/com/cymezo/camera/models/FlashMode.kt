/* Stand-in for GoldenEye's FlashMode (co.infinum.goldeneye, see GoldenEye.kt). */
package com.cymezo.camera.models

enum class FlashMode { OFF, ON, AUTO, TORCH, RED_EYE, UNKNOWN }
