/*
 * Wraps FragmentManager transactions that add a fragment and commit at once, either into a
 * container view by id or with no view under a string tag.
 */
package com.cymezo.IDPhotoVerify.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object ActivityUtil {
    fun addFragment(fm: FragmentManager, fragment: Fragment,frameId: Int){
        with(fm.beginTransaction()){
            add(frameId,fragment)
            commit()
        }
    }
    fun addDialogFragment(fm:FragmentManager,fragment: Fragment,tag:String){
        with(fm.beginTransaction()){
            add(fragment,tag)
            commit()
        }
    }
}
