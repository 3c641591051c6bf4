package com.cymezo.institute.view.base

import android.app.Activity
import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Reads the value stored under key in a Fragment's arguments or an Activity's intent extras, once,
 * on first access.
 */
class BindLoader<U, T>(private val key: String) : ReadOnlyProperty<U, T> {

    private object Unset

    private var value: Any? = Unset

    override fun getValue(thisRef: U, property: KProperty<*>): T {
        if (value === Unset) {
            value = when (thisRef) {
                is Fragment -> thisRef.arguments?.get(key)
                is Activity -> thisRef.intent?.extras?.get(key)
                else -> null
            }
        }
        @Suppress("UNCHECKED_CAST")
        return value as T
    }
}
