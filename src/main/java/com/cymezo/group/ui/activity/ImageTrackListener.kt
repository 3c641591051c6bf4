/*
 * A click listener that only reports the click to Sensors Data auto-tracking, so the photo
 * screen's image takes taps without closing.
 */
package com.cymezo.group.ui.activity

import android.view.View

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

internal object ImageTrackListener : View.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(v: View?) {

        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
