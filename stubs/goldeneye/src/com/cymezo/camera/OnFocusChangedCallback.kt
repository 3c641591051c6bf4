/* Stand-in for GoldenEye's OnFocusChangedCallback (co.infinum.goldeneye, see GoldenEye.kt). */
package com.cymezo.camera

import android.graphics.Point

interface OnFocusChangedCallback {
    fun onFocusChanged(point: Point)
}
