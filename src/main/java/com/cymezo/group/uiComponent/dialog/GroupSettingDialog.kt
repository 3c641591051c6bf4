/*
 * Shows a bottom popup with delete-team, modify-deadline and cancel actions. Each action closes
 * the popup first, then calls the matching listener method when one is set, and finally reports
 * the tap to the analytics helper. Cancel only closes.
 */
package com.cymezo.group.uiComponent.dialog

import android.content.Context
import android.widget.TextView
import com.cymezo.institute.R
import com.lxj.xpopup.core.BottomPopupView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class GroupSettingDialog(context: Context) : BottomPopupView(context) {
    private var groupSettingDialogListener: GroupSettingDialogListener? = null
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_group_photo_setting
    }

    override fun onCreate() {
        super.onCreate()

        findViewById<TextView>(R.id.delete_team).setOnClickListener {
            dismiss()
            groupSettingDialogListener?.deleteTeam()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        findViewById<TextView>(R.id.modify_deadline).setOnClickListener {
            dismiss()
            groupSettingDialogListener?.modifyDeadline()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        findViewById<TextView>(R.id.cancel).setOnClickListener {
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    /**
     * Only one listener is kept, and a later call replaces the earlier one. Until this is called,
     * the delete and deadline taps just close the popup.
     */
    fun setClickListener(groupSettingDialogListener: GroupSettingDialogListener) {
        this.groupSettingDialogListener = groupSettingDialogListener
    }

    interface GroupSettingDialogListener {
        fun deleteTeam()
        fun modifyDeadline()

    }
}
