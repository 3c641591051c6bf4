/* Stand-in for GoldenEye's Size (co.infinum.goldeneye, see GoldenEye.kt). */
package com.cymezo.camera.models

data class Size(val width: Int, val height: Int)
