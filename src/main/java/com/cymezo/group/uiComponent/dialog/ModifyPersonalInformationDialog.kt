/*
 * Shows a dialog that collects one text value for each entry in messageDescription, alongside the
 * group photo name, its deadline and its specification text. initUI builds a UserInfo per
 * description and hands that same list to AdapterCustomMessage, whose text callbacks write the
 * typed values back into it. Each action button calls confirm with its own option code. confirm
 * checks the values, then dismisses the dialog and passes the list to the registered listener.
 */
package com.cymezo.group.uiComponent.dialog

import android.content.Context
import android.view.View
import com.bigkoo.pickerview.view.WheelTime
import com.cymezo.group.network.bean.UserInfo
import com.cymezo.group.uiComponent.adapter.AdapterCustomMessage
import com.cymezo.institute.R
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.view.base.BaseDialog
import kotlinx.android.synthetic.main.dialog_modify_personal_information.view.*
import java.util.Date

class ModifyPersonalInformationDialog(
    context: Context,
    private val isResubmit: Boolean,
    private val groupPhotoName: String,
    private val groupPhotoDeadline: Long,
    private val groupPhotoSpecificationInformation: String,
    private val messageDescription: List<String>
) : BaseDialog(context) {

    override fun getViewId(): Int = R.layout.dialog_modify_personal_information

    private var customMessageInfo: MutableList<UserInfo> = mutableListOf()

    private var modifyPersonalInformationDialogClickListener: ModifyPersonalInformationDialogClickListener? = null

    private var adapter: AdapterCustomMessage? = null

    override fun initUI() {
        if (isResubmit) {
            to_shoot.visibility = View.GONE
            upload_directly.visibility = View.GONE
            bt_resubmit.visibility = View.VISIBLE
        } else if(!isResubmit){
            to_shoot.visibility = View.VISIBLE
            upload_directly.visibility = View.VISIBLE
            bt_resubmit.visibility = View.GONE
        }

        for (value in messageDescription) {
            // Each description becomes the key of an entry, so entry order and adapter positions
            // match messageDescription.
            customMessageInfo.add(UserInfo().apply { key = value })
        }
        adapter = AdapterCustomMessage(context, customMessageInfo, false)
        adapter!!.setCustomMessageTextChangeListener(object : AdapterCustomMessage.CustomMessageTextChangeListener {
            override fun afterTextChanger(s: String, position: Int) {
                // The adapter reports positions in the list it was given, so the position indexes
                // customMessageInfo directly.
                customMessageInfo[position].value = s
            }

            // Removal requests are ignored, so the list keeps one entry per description.
            override fun minusCurrentItem(position: Int) {}
        })

        custom_message_list.adapter = adapter
        group_photo_name.text = groupPhotoName
        // The deadline is given in seconds
        deadline.text =
            String.format("截止日期：%S", WheelTime.dateFormat.format(Date(groupPhotoDeadline * 1000)))
        group_photo_specification_information.text = groupPhotoSpecificationInformation
    }


    private fun confirm(option: Int) {
        for (userInfo in customMessageInfo) {
            // The first entry whose value equals an empty string shows a toast naming its key and
            // returns, leaving the dialog open with no submit.
            if (userInfo.value == "") {
                ToastUtil.shortToast("请填写${userInfo.key}!")
                return
            }
        }
        dismiss()
        // Option is 0 from to_shoot, 1 from upload_directly or 2 from bt_resubmit; nothing is
        // submitted if no listener was set.
        modifyPersonalInformationDialogClickListener?.submit(customMessageInfo, option)
    }

    override fun initEvent() {
        to_shoot.setOnClickListener {
            confirm(0)
        }

        upload_directly.setOnClickListener {
            confirm(1)
        }

        bt_resubmit.setOnClickListener {
            confirm(2)
        }
    }

    fun setModifyPersonalInformationDialogClickListener(modifyPersonalInformationDialogClickListener: ModifyPersonalInformationDialogClickListener) {
        this.modifyPersonalInformationDialogClickListener = modifyPersonalInformationDialogClickListener
    }

    interface ModifyPersonalInformationDialogClickListener {
        fun submit(customMessageInfoList: List<UserInfo>, option: Int)
    }
}
