/*
 * Extension checks for whether a view has a positive height and width, with isNotMeasured as the
 * inverse.
 */
package com.cymezo.camera.extensions

import android.view.View

fun View.isMeasured() = height > 0 && width > 0

fun View.isNotMeasured() = !isMeasured()
