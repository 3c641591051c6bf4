package com.cymezo.institute.util

import android.content.Context
import androidx.core.content.edit

/**
 * The user's settings in SharedPreferences: privacy consent, service phone and mode.
 */
class UserPrefs(context: Context) {

    private val prefs = context.applicationContext.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    /** Time (ms) of the privacy consent; null until the user agreed. */
    val privacyAgreement: String?
        get() = prefs.getString(KEY_PRIVACY, null)

    /** The app's mode: 0 hides the cancel button of TipDialog. */
    var mode: Int
        get() = prefs.getInt(KEY_MODE, 1)
        set(value) = prefs.edit { putInt(KEY_MODE, value) }

    fun agreePrivacy() {
        prefs.edit { putString(KEY_PRIVACY, System.currentTimeMillis().toString()) }
    }

    /** The customer service number to dial. */
    fun getServicePhone(): String = prefs.getString(KEY_PHONE, DEFAULT_PHONE) ?: DEFAULT_PHONE

    /** Forgets everything stored here (consent included). */
    fun clearData() {
        prefs.edit { clear() }
    }

    companion object {
        private const val NAME = "user_prefs"
        private const val KEY_PRIVACY = "privacy_agreement"
        private const val KEY_MODE = "mode"
        private const val KEY_PHONE = "service_phone"
        private const val DEFAULT_PHONE = "18000000000"
    }
}
