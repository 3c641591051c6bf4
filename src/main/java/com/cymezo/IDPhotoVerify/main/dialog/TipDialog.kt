/*
 * Shows a tip dialog with a confirm button and a cancel button, and hides the cancel button when
 * the stored SpTool searchDialog value is 0. Callers build it with newInstance and should register
 * a CustomDialogListener through setClickListener before it is shown. Each button first dismisses
 * the dialog and then notifies the listener, if one is set; the cancel button also calls
 * spTool.setSearchDialog() in between.
 */
package com.cymezo.IDPhotoVerify.main.dialog

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.cymezo.IDPhotoVerify.R
import com.cymezo.IDPhotoVerify.util.LogUtil
import com.cymezo.IDPhotoVerify.util.SpTool

class TipDialog : DialogFragment() {

    private lateinit var commitButton: TextView
    private lateinit var cancelButton: TextView
    /**
     * Nullable, so button clicks with no listener registered still dismiss the dialog.
     */
    private var customDialogListener: CustomDialogListener? = null

    fun setClickListener(customDialogListener: CustomDialogListener) {
        this.customDialogListener = customDialogListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        LogUtil.log("onCreateView")
        // The no-title feature has to be requested before the dialog's content view is set, which
        // is why it runs here rather than after inflation.
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE)

        val view = inflater!!.inflate(R.layout.tip_dialog_layout, container, false)
        val spTool = SpTool(requireContext())
        cancelButton = view.findViewById<View>(R.id.custom_dialog_cancel) as TextView
        // A value of 0 leaves only the confirm button visible; any other value keeps both buttons.
        if (spTool.searchDialog == 0){
            cancelButton.visibility = View.GONE
        }
        commitButton = view.findViewById<View>(R.id.custom_dialog_commit) as TextView
        cancelButton.setOnClickListener {
            dismiss()
            // The order is dismiss, then setSearchDialog, then onCancel.
            spTool.setSearchDialog()
            customDialogListener?.onCancel()
        }
        commitButton.setOnClickListener {
            dismiss()
            customDialogListener?.onCommit()
        }

        return view
    }

    /**
     * 弹窗按钮事件监听
     */
    interface CustomDialogListener {
        /**
         * 取消按钮点击事件
         */
        fun onCancel()

        /**
         * 确定按钮点击事件
         */
        fun onCommit()
    }

    companion object {
        fun newInstance(): TipDialog {
            // The bundle is empty, so the arguments carry no data.
            val bundle = Bundle()
            val dialog = TipDialog()
            dialog.arguments = bundle
            return dialog
        }
    }
}
