/*
 * Pairs a camera size with a ratio, both writable only inside the module.
 */
package com.cymezo.IDPhotoVerify.model

import android.hardware.Camera

class SweetSize(ratio: Double, size: Camera.Size) {
    var ratio: Double = 0.toDouble()
        internal set
    var size: Camera.Size
        internal set

    init {
        this.ratio = ratio
        this.size = size
    }

    /**
     * Prints the size as width : height, e.g. 640 : 480.
     */
    override fun toString(): String {
        return "SweetSize{" +
                "ratio=" + ratio +
                ", size=" + size.width + " : " + size.height +
                '}'.toString()
    }
}
