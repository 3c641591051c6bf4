package com.cymezo.institute.util

/**
 * Colour ints from the server: a value without alpha (0xRRGGBB) is made opaque.
 */
object ColorUtils {

    @JvmStatic
    fun parseColor(color: Int): Int = if (color ushr 24 == 0) color or -0x1000000 else color
}
