/*
 * Converts Camera1 and API 21 android.util.Size values into the library's own Size by copying
 * width and height.
 */
@file:JvmName("SizeKt")

package com.cymezo.camera.models

import android.hardware.Camera
import androidx.annotation.RequiresApi
import android.util.Size as SdkSize

internal fun Camera.Size.toInternalSize(): Size = Size(width, height)

@RequiresApi(21)
internal fun SdkSize.toInternalSize(): Size = Size(width, height)
