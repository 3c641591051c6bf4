package com.cymezo.group.ui.activity

import android.view.View


/**
 * Takes the click on the image, so it does not reach the background (which closes the screen).
 */
internal object ImageTrackListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
