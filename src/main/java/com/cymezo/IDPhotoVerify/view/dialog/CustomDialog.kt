/*
 * Shows a confirm dialog whose title, message, cancel-button visibility and button style come from
 * a Bundle built by newInstance and read back in onCreate. onCreateView inflates the layout and
 * shows or hides the cancel button from the visible flag. It then restyles the buttons by status
 * and fills in the text. Either button first dismisses the dialog, then notifies the listener
 * given to setClickListener, if one was set.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.graphics.Color
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.cymezo.IDPhotoVerify.R

/**
 * 自定义的Dialog
 * 1.根据status，生成不同样式的Dialog
 * 2.点击监听
 */

class CustomDialog : DialogFragment() {

    private var cancel: Button? = null
    private var commit: Button? = null
    private var llTitle: LinearLayout? = null
    private var title: String? = null
    private var message: String? = null
    private var visible: Int = 0 //View.GONE 不显示取消按钮，其他值显示取消按钮
    private var status: Int = 0 //0 白色按钮，1「确定」，2「我知道了」，3 隐藏标题，「去拍摄」「换背景」

    private var customDialogListener: CustomDialogListener? = null

    fun setClickListener(customDialogListener: CustomDialogListener) {
        this.customDialogListener = customDialogListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads back the keys written by newInstance. Arguments must already be set, so create
        // this dialog through newInstance or the !! throws here.
        title = this.arguments!!.getString("title")
        message = this.arguments!!.getString("message")
        visible = this.arguments!!.getInt("visible")
        status = this.arguments!!.getInt("status")
    }

    companion object {
        fun newInstance(title: String, message: String, visible: Int, status: Int): CustomDialog {
            val dialog = CustomDialog()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("message", message)
            bundle.putInt("visible", visible)
            bundle.putInt("status", status)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Must come before the dialog's content is set. It drops the window's own title bar, so
        // the layout's title row is the only title shown.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = inflater.inflate(R.layout.custom_dialog_layout, container, false)

        cancel = view.findViewById<View>(R.id.custom_dialog_cancel) as Button
        commit = view.findViewById<View>(R.id.custom_dialog_commit) as Button

        llTitle = view.findViewById<View>(R.id.customer_rl_container) as LinearLayout

        // Only the exact value View.GONE hides cancel. Any other number, including View.INVISIBLE,
        // shows it.
        if (visible == View.GONE) {
            cancel!!.visibility = View.GONE
        } else {
            cancel!!.visibility = View.VISIBLE
        }

        // Local helper that gives the confirm button the blue filled style, white text and the
        // given label.
        fun setCommit(text: String) {
            commit!!.background = resources.getDrawable(R.drawable.dialog_button_blue)
            commit!!.setTextColor(Color.parseColor("#FFFFFFFF"))
            commit!!.text = text
        }

        // Local helper that gives the cancel button the grey style, dark text and the given label.
        fun setCancel(text: String) {
            cancel!!.background = resources.getDrawable(R.drawable.dialog_button_gary)
            cancel!!.setTextColor(Color.parseColor("#FF222222"))
            cancel!!.text = text
        }

        // Status picks the button style. Status 0 keeps the layout's labels but makes both buttons
        // white. A value outside 0 to 3 matches no branch and leaves the layout's styling as it
        // is. For example, status 3 hides the title row and labels the buttons 去拍摄 and 换背景.
        when (status) {
            0 -> {
                commit!!.background = resources.getDrawable(R.drawable.dialog_button_white)
                cancel!!.background = resources.getDrawable(R.drawable.dialog_button_white)
            }
            1 -> {
                setCommit("确定")
            }
            2 -> {
                setCommit("我知道了")
            }
            3 -> {
                llTitle!!.visibility = View.GONE
                setCommit("去拍摄")
                setCancel("换背景")
            }
        }

        val tvTitle = view.findViewById<View>(R.id.custom_dialog_tv_tip) as TextView
        tvTitle.text = this.title

        val messages = view.findViewById<View>(R.id.custom_dialog_message) as TextView
        // When cancel is hidden, the message drops to 12 (sp, the unit setTextSize(float) uses).
        if (visible == View.GONE) {
            messages.textSize = 12.0f
        }
        messages.text = this.message

        // Dismiss runs before the callback. With no listener set, a click only closes the dialog.
        cancel!!.setOnClickListener({
            dismiss()
            customDialogListener?.cancel()
        })

        commit!!.setOnClickListener({
            dismiss()
            customDialogListener?.commit()
        })

        return view
    }


    /**
     * Callbacks fired after the dialog is dismissed: cancel() from the cancel button, commit()
     * from the confirm button.
     */
    interface CustomDialogListener {

        fun cancel()

        fun commit()

    }

}
