/*
 * A fixed delete-confirmation dialog fragment whose text comes entirely from its layout;
 * newInstance attaches only an empty argument bundle. onCreateView inflates the layout and wires
 * the two buttons. Cancel only dismisses, while commit dismisses and then calls the listener's
 * commit if setClickListener supplied one.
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

class DeleteTipDialog:DialogFragment(){

    /**
     * Assigned in onCreateView, so reading these before the view has been created throws.
     */
    private lateinit var cancelView:TextView
    private lateinit var commitView:TextView

    private var customDialogListener:CustomDialogListener? = null

    fun setClickListener(customDialogListener:CustomDialogListener){
        this.customDialogListener = customDialogListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        LogUtil.ToastUtil.log("onCreateView")
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE)
        val root: View = inflater!!.inflate(R.layout.delete_tip_dialog_layout, container, false)
        cancelView = root.findViewById<View>(R.id.custom_dialog_cancel) as TextView
        commitView = root.findViewById<View>(R.id.custom_dialog_commit) as TextView
        // The listener's cancel is not called here; this button only closes the dialog.
        cancelView.setOnClickListener {
            dismiss()
        }
        commitView.setOnClickListener {
            dismiss()
            if(customDialogListener != null){
                customDialogListener!!.commit()
            }
        }
        return root
    }

    interface CustomDialogListener{
        fun cancel()
        fun commit()
    }

    companion object {

        fun newInstance():DeleteTipDialog{
            val bundle = Bundle()
            val dialog = DeleteTipDialog()
            dialog.arguments = bundle
            return dialog
        }
    }
}
