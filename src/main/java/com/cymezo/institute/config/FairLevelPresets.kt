package com.cymezo.institute.config

/**
 * Fee of the file-size tool: a file-size change order is charged like a crop.
 */
object FairLevelPresets {
    @JvmStatic
    fun getFee(): Int = AppConfig.getCropPrice()
}
