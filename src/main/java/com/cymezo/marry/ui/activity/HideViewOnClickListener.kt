/*
 * Hides any tapped view by setting it GONE, then reports the click to Sensors Data tracking; the
 * companion's single shared instance can serve every view.
 */
package com.cymezo.marry.ui.activity

import android.view.View
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

internal class HideViewOnClickListener : View.OnClickListener {
    companion object {
        val instance = HideViewOnClickListener()
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        v.visibility = View.GONE
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
