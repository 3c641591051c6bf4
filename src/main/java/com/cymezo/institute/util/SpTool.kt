/*
 * Each save writes the whole word list as Gson JSON under one preferences key, replacing the
 * previous list, and loading reads it back as a list of strings.
 */
package com.cymezo.institute.util

import android.content.Context
import androidx.core.content.edit
import com.google.gson.reflect.TypeToken

/**
 * Search history of the spec search, kept in SharedPreferences as a JSON array of words.
 */
class SpTool(context: Context) {

    private val prefs = context.applicationContext.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    fun saveSearchHistory(words: List<String>) {
        prefs.edit { putString(KEY_HISTORY, gson.toJson(words)) }
    }

    fun loadSearchHistory(): List<String> {
        // Nothing saved yet, a null parse result or JSON that fails to parse all come back as an
        // empty list rather than an error.
        val json = prefs.getString(KEY_HISTORY, null) ?: return emptyList()
        return try {
            // The anonymous TypeToken keeps the List<String> element type that erasure would lose,
            // so Gson builds strings.
            gson.fromJson<List<String>>(json, object : TypeToken<List<String>>() {}.type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    companion object {
        private const val NAME = "compliance_detection"
        private const val KEY_HISTORY = "cache_search_word"
    }
}
