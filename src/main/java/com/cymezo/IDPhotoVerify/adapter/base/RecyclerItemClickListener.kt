/*
 * Callback for a tapped row, giving its view and adapter position.
 */
package com.cymezo.IDPhotoVerify.adapter.base

import android.view.View

interface RecyclerItemClickListener{
    fun OnRecyclerItemClick(v: View, position: Int)
}
