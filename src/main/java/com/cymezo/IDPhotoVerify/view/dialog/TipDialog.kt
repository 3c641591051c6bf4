/*
 * Shows a two-button tip dialog whose cancel path also clears stored images. onCreateView builds
 * the view and wires both buttons. Each click dismisses the dialog first, then reports to the
 * listener set through setClickListener, if there is one.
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
import com.cymezo.IDPhotoVerify.util.ImageStore
import com.cymezo.IDPhotoVerify.util.LogUtil

class TipDialog : DialogFragment() {

    private var customDialogListener: CustomDialogListener? = null
    private lateinit var cancel: TextView
    private lateinit var commit: TextView

    companion object {
        fun newInstance(): TipDialog {
            val args = Bundle()
            val fragment = TipDialog()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        LogUtil.log("onCreateView")

        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = inflater.inflate(R.layout.tip_dialog_layout, container, false)
        // One store instance is created per view creation and captured by the cancel handler, so
        // the count check and the clear act on the same object.
        val imaScr = ImageStore(context!!)
        cancel= view.findViewById<TextView>(R.id.custom_dialog_cancel)!!
        // Nothing to cancel when the store is empty
        if(imaScr.imageCount()==0){
            cancel.visibility=View.GONE
        }
        commit= view.findViewById<TextView>(R.id.custom_dialog_commit)!!
        cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The dialog dismisses, then clearImages is called, and only then does the
                // listener's cancel run.
                dismiss()
                imaScr.clearImages()
                customDialogListener?.cancel()
            }
        })

        commit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Commit leaves stored images untouched and only notifies the listener.
                dismiss()
                customDialogListener?.commit()
            }
        })
        return view
    }

    interface CustomDialogListener {
        fun cancel()
        fun commit()
    }

    fun setClickListener(customDialogListener: CustomDialogListener) {
        // This replaces any earlier listener. If it is never called, both buttons only dismiss the
        // dialog.
        this.customDialogListener = customDialogListener
    }
}
