package com.cymezo.institute.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Shows a DialogFragment (or any view-less fragment) by adding it under tag.
 */
object DialogUtils {

    @JvmStatic
    fun addDialogFragment(fm: FragmentManager, fragment: Fragment, tag: String) {
        with(fm.beginTransaction()) {
            add(fragment, tag)
            commitAllowingStateLoss()
        }
    }
}
