/* Stand-in for GoldenEye's Facing (co.infinum.goldeneye, see GoldenEye.kt). */
package com.cymezo.camera.models

enum class Facing { BACK, FRONT, EXTERNAL }
