package com.cymezo.institute.view.recyclerviewHelper

import android.content.Context

/** The carousel of com.cymezo.IDPhotoVerify.view.recyclerview.ScrollZoomLayoutManager, under the program's name. */
class ScrollZoomLayoutManager(context: Context?, space: Int, zoom: Boolean) :
    com.cymezo.IDPhotoVerify.view.recyclerview.ScrollZoomLayoutManager(context, space, zoom)
