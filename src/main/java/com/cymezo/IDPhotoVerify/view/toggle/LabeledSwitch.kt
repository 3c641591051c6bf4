package com.cymezo.IDPhotoVerify.view.toggle

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat
import com.cymezo.IDPhotoVerify.view.toggle.interfaces.OnToggledListener

/**
 * An on/off switch with its label; isOn is its state and the listener hears the user's turns.
 */
class LabeledSwitch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        SwitchCompat(context, attrs) {

    var isOn: Boolean
        get() = isChecked
        set(value) {
            isChecked = value
        }

    fun setOnToggledListener(listener: OnToggledListener) {
        setOnCheckedChangeListener { _, checked -> listener.onSwitched(this, checked) }
    }
}
