/*
 * Holds constants shared by the main flow: the storage folder, service addresses, a JSON media
 * type and WX_APP_ID.
 */
package com.cymezo.IDPhotoVerify.config

import android.os.Environment

/**
 * 包含主流程需要使用的常量
 */
object Config {

    val BASE_DIR = Environment.getExternalStorageDirectory()
    /**
     * The app folder is a fixed name directly under the external storage root.
     */
    val BASE_FOLDER_NAME = BASE_DIR.toString() + "/证件照研究院"
    const val BASE_URL = "http://api.app-service.example/"

    val BUSINESS_URL = "http://www.app-service.example/apidescription"
    val WX_APP_ID = "YOUR_WX_APP_ID"

    val PAY_RULE_URL = "http://www.app-service.example/payrule"
    val JSONTYPE = "application/json; charset=utf-8"
    val SHARE_URL = "http://www.app-service.example/mobileverifyandroid/"
    val QUESTION_URL = "http://www.app-service.example/qa/"
}
