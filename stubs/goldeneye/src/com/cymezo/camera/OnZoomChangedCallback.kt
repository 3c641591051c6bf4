/* Stand-in for GoldenEye's OnZoomChangedCallback (co.infinum.goldeneye, see GoldenEye.kt). */
package com.cymezo.camera

interface OnZoomChangedCallback {
    fun onZoomChanged(zoom: Int)
}
