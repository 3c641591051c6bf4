/*
 * Lets fragments and activities create a BindLoader for a given key, with caller-chosen type
 * parameters.
 */
package com.cymezo.institute.view.base

import android.app.Activity
import androidx.fragment.app.Fragment

fun <U,T> Fragment.bindArgument(key: String) : BindLoader<U,T> = BindLoader(key)

fun <U,T> Activity.bindExtra(key: String) : BindLoader<U,T> = BindLoader(key)
