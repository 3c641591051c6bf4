/*
 * Fills an outgoing intent, setting its integer "type" extra to 2.
 */
package com.cymezo.group.ui.activity

import android.content.Intent

internal object GuidePageInitUi2Lambda : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
        intent.putExtra("type", 2)
    }
}
