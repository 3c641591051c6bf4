/*
 * Offers a WeChat registration option and forwards the user's choice to an optional listener. The
 * close icon dismisses the dialog and then calls close. Tapping the registration row calls commit
 * without dismissing, so the listener decides whether to close.
 */
package com.cymezo.group.uiComponent.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout

import com.cymezo.institute.R
import com.cymezo.institute.view.base.BaseDialog

class WechatRegistrationDialog(context: Context) : BaseDialog(context) {

    private var wechatRegistrationDialogListener: WechatRegistrationDialogListener? = null

    interface WechatRegistrationDialogListener {
        fun close()
        fun commit()
    }

    override fun initUI() {
        findViewById<ImageView>(R.id.close).setOnClickListener {
            dismiss()
            if (wechatRegistrationDialogListener != null) {
                wechatRegistrationDialogListener!!.close()
            }
        }

        // With no listener set, this tap does nothing.
        findViewById<LinearLayout>(R.id.ll_wechat_registration).setOnClickListener {
            if (wechatRegistrationDialogListener != null) {
                wechatRegistrationDialogListener!!.commit()
            }
        }
    }

    /**
     * The listener is read when a click happens, so it can be set after initUI has attached the
     * click handlers.
     */
    fun setClickListener(wechatRegistrationDialogListener: WechatRegistrationDialogListener) {
        this.wechatRegistrationDialogListener = wechatRegistrationDialogListener
    }

    override fun getViewId(): Int {
        return R.layout.dialog_wechat_registration
    }

}
