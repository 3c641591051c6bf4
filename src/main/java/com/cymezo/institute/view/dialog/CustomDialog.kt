/*
 * Shows a dialog with a title, a message and two buttons whose labels and layout depend on an
 * integer status. Create it through instance(), which packs title, message, visible and status
 * into the arguments bundle. onCreate reads them back, and onCreateView inflates the layout and
 * applies them. Register a listener with setClickListener; each button dismisses the dialog and
 * then calls the matching listener method if one is set.
 */
package com.cymezo.institute.view.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.cymezo.institute.R

class CustomDialog : DialogFragment() {

    private var title: String? = null
    private var message: String? = null
    /**
     * Only 1, 2 and 3 change the buttons in onCreateView; any other value keeps the layout's own
     * labels.
     */
    private var status: Int = 0
    /**
     * Only View.GONE is checked, so any other value, View.INVISIBLE included, shows the cancel
     * button.
     */
    private var visible: Int = 0
    private var cancel: Button? = null
    private var llTitle: LinearLayout? = null
    private var commit: Button? = null
    private var customDialogListener: CustomDialogListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This throws if the fragment has no arguments, so build it through instance(); missing
        // keys give null strings and 0 for the ints.
        val bundle1 = arguments!!
        title = bundle1.getString("title")
        message = bundle1.getString("message")
        visible = bundle1.getInt("visible")
        status = bundle1.getInt("status")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = inflater.inflate(R.layout.custom_dialog_layout, container, false)
        cancel = view.findViewById<View>(R.id.custom_dialog_cancel) as Button
        commit = view.findViewById<View>(R.id.custom_dialog_commit) as Button
        llTitle = view.findViewById<View>(R.id.customer_rl_container) as LinearLayout
        // commitText is used only in case 3, where it is overwritten first, while case 2 puts
        // cancelText on the commit button.
        var cancelText = "我知道了"
        var commitText = "拍照"

        if (visible == View.GONE) {
            cancel!!.visibility = View.GONE
        } else {
            cancel!!.visibility = View.VISIBLE
        }

        fun setCommit(text: String) {
            commit!!.setTextColor(Color.parseColor("#438BF9"))
            commit!!.text = text
        }

        fun setCancel(text: String) {
            cancel!!.setTextColor(Color.parseColor("#FF222222"))
            cancel!!.text = text
        }

        // For example, status 3 hides the title row and relabels both buttons, while 1 and 2
        // relabel only commit.
        when (status) {
            1 -> {
                setCommit("确定")
            }
            2 -> {
                setCommit(cancelText)
            }
            3 -> {
                llTitle!!.visibility = View.GONE
                cancelText = "换背景"
                commitText = "去拍摄"

                setCommit(commitText)
                setCancel(cancelText)
            }
        }
        (view.findViewById<View>(R.id.custom_dialog_tv_tip) as TextView).text = title

        val textView = view.findViewById<View>(R.id.custom_dialog_message) as TextView
        // When cancel is hidden, the message text is set to 12sp.
        if (visible == View.GONE) textView.textSize = 12f
        textView.text = message

        // dismiss() runs before the callback, so the listener is called while the dialog is
        // already closing.
        cancel!!.setOnClickListener {
            dismiss()
            if (customDialogListener != null)
                (customDialogListener as CustomDialogListener).cancel()
        }
        commit!!.setOnClickListener {
            dismiss()
            if (customDialogListener != null)
                (customDialogListener as CustomDialogListener).commit()
        }
        return view
    }

    /**
     * The listener is a plain field and not in the arguments bundle, so a fragment rebuilt from
     * its arguments has none.
     */
    fun setClickListener(customDialogListener: CustomDialogListener) {
        this.customDialogListener = customDialogListener
    }


    interface CustomDialogListener {
        fun cancel()
        fun commit()
    }

    companion object {
        fun instance(title: String, message: String, visible: Int, status: Int): CustomDialog {
            val customDialog = CustomDialog()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("message", message)
            bundle.putInt("visible", visible)
            bundle.putInt("status", status)
            customDialog.arguments = bundle
            return customDialog
        }
    }
}
