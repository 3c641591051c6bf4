/*
 * DialogFragment that shows two share targets and forwards the tap to a ShareDialogListener.
 * onCreateView inflates the layout and wires both icons, and onStart, which runs once the dialog
 * window exists, pins that window to the bottom at full width with a transparent background.
 * Create it through instance() and register a listener with setClickListener; without one, a tap
 * only dismisses.
 */
package com.cymezo.institute.view.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.cymezo.institute.R

class ShareDialog : DialogFragment() {
    private lateinit var shareFriend: ImageView
    private lateinit var shareMoments: ImageView
    private var shareDialogListener: ShareDialogListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Lets the back key and a touch outside close the dialog.
        isCancelable = true
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The title feature must be requested before the window gets content, so this comes before
        // the layout is returned.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = inflater.inflate(R.layout.dialog_share, container, false)
        shareFriend = view.findViewById(R.id.share_wechat) as ImageView
        shareMoments = view.findViewById(R.id.share_moments) as ImageView

        shareFriend.setOnClickListener {
            // Dismissal comes first, so the dialog closes even when no listener is set.
            dismiss()
            if (shareDialogListener != null) {
                shareDialogListener!!.friend()
            }
        }
        shareMoments.setOnClickListener {
            dismiss()
            if (shareDialogListener != null) {
                shareDialogListener!!.moments()
            }
        }

        return view
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        val window = dialog!!.window
        val layoutParams = window!!.attributes
        layoutParams.gravity = Gravity.BOTTOM
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = layoutParams
        // ColorDrawable(0) is fully transparent, so only the inflated layout's own background
        // shows.
        window.setBackgroundDrawable(ColorDrawable(0))
    }

    companion object {
        fun instance(): ShareDialog {
            val fragment = ShareDialog()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    interface ShareDialogListener {
        fun friend()
        fun moments()
    }

    fun setClickListener(shareDialogListener: ShareDialogListener) {
        this.shareDialogListener = shareDialogListener
    }
}
