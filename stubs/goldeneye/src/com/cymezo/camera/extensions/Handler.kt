/* Stand-in for GoldenEye's handler extension (co.infinum.goldeneye, see GoldenEye.kt). */
package com.cymezo.camera.extensions

import android.os.Handler
import android.os.Looper

internal val MAIN_HANDLER = Handler(Looper.getMainLooper())
