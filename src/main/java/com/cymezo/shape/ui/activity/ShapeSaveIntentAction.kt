/*
 * When invoked, adds the configured fee and a backNumber of -1 as extras to the held intent.
 */
package com.cymezo.shape.ui.activity

import android.content.Intent
import com.cymezo.institute.config.AppConfig

internal class ShapeSaveIntentAction(private val intent: Intent) : () -> Unit {
    override fun invoke() {
        intent.run {
            putExtra("fee", AppConfig.instance.fee())
            putExtra("backNumber", -1)
        }
    }
}
