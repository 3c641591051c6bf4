/*
 * A dialog fragment with a confirm and a cancel button, whose title, message and cancel-button
 * visibility code are packed into the fragment arguments by newInstance. onCreate reads them back,
 * and onCreateView applies them to the inflated layout. Build it through newInstance, because
 * onCreate calls requireArguments and throws when no arguments were set. An optional listener, set
 * with setClickListener, receives cancel or commit after the matching button has dismissed the
 * dialog.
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

class CustomDialog:DialogFragment(){

    private var title:String? = null
    private var message:String? = null
    /**
     * Visibility code read from the arguments; only View.GONE is handled specially, and any other
     * value shows the cancel button.
     */
    private var visible = 0

    private var cancelView:TextView? = null
    private var commitView:TextView? = null

    private var customDialogListener:CustomDialogListener? = null

    fun setClickListener(customDialogListener:CustomDialogListener){
        this.customDialogListener = customDialogListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = requireArguments()
        title = bundle.getString("title")
        message = bundle.getString("message")
        // A missing key yields 0, which equals View.VISIBLE, so the cancel button shows by
        // default.
        visible = bundle.getInt("visible")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Removes the dialog's own title bar; the layout supplies its title text instead.
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE)
        val root: View = inflater!!.inflate(R.layout.custom_dialog_layout, container, false)

        cancelView = root.findViewById<View>(R.id.custom_dialog_cancel) as TextView
        // "visible" carries a View visibility value for the cancel button
        if(visible == View.GONE){
            cancelView!!.visibility = View.GONE
        }else{
            cancelView!!.visibility = View.VISIBLE
        }
        commitView = root.findViewById<View>(R.id.custom_dialog_commit) as TextView

        val tvTitle = root.findViewById<View>(R.id.custom_dialog_tv_tip) as TextView
        val tvMessage = root.findViewById<View>(R.id.custom_dialog_message) as TextView

        tvTitle.text = title
        // When the cancel button is hidden, the message also shrinks to 12sp, so newInstance(t, m,
        // View.GONE) gives one button and small text.
        if(visible == View.GONE){
            tvMessage.textSize = 12F
        }
        tvMessage.text = message

        // Dismisses first, then notifies; with no listener set, the click only closes the dialog.
        cancelView!!.setOnClickListener {
            dismiss()
            if(customDialogListener != null){
                customDialogListener!!.cancel()
            }
        }
        commitView!!.setOnClickListener {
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

        fun newInstance(title:String,message:String,visible:Int):CustomDialog{
            val dialog = CustomDialog()
            val bundle = Bundle()
            bundle.putString("title",title)
            bundle.putString("message",message)
            bundle.putInt("visible",visible)
            dialog.arguments = bundle
            return dialog
        }
    }
}
