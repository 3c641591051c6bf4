/*
 * Shows a fixed delete-confirmation dialog from its own layout and reads no arguments. Cancel just
 * closes it. Confirm closes it and then calls commit() on the listener given to setClickListener,
 * if one was set.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.cymezo.IDPhotoVerify.R
import com.cymezo.IDPhotoVerify.util.LogUtil

class DeleteTipDialog : DialogFragment() {

    /**
     * Assigned in onCreateView, so using them before the view exists throws.
     */
    private lateinit var cancel: TextView
    private lateinit var commit: TextView

    private var customDialogListener: CustomDialogListener? = null //监听

    fun setClickListener(customDialogListener: CustomDialogListener) {
        this.customDialogListener = customDialogListener
    }

    companion object {
        /**
         * The bundle carries no values; all the dialog's text comes from the layout.
         */
        fun newInstance(): DeleteTipDialog {
            val bundle = Bundle()
            val dialog = DeleteTipDialog()
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        LogUtil.log("onCreateView")

        // Must come before the content is set, so the layout draws the only title.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = inflater.inflate(R.layout.delete_tip_dialog_layout, container, false)

        cancel = view.findViewById<View>(R.id.custom_dialog_cancel) as TextView
        commit = view.findViewById<View>(R.id.custom_dialog_commit) as TextView

        // Does not call the listener, so this dialog never invokes its cancel().
        cancel.setOnClickListener({
            dismiss()
        })

        commit.setOnClickListener({
            dismiss()
            customDialogListener?.commit()
        })

        return view
    }

    interface CustomDialogListener {

        fun cancel()

        fun commit()

    }

}
