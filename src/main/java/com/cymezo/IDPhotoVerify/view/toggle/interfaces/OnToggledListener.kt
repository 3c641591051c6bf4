package com.cymezo.IDPhotoVerify.view.toggle.interfaces

import com.cymezo.IDPhotoVerify.view.toggle.LabeledSwitch

/** Told when a LabeledSwitch is turned on or off by the user. */
interface OnToggledListener {
    fun onSwitched(labeledSwitch: LabeledSwitch, isOn: Boolean)
}
