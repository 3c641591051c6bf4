/*
 * Shows a tip dialog that can copy a fixed code to the clipboard and then open WeChat, or simply
 * close. A flag in the companion object, shared by all instances, is set when the view is created
 * and cleared when it is destroyed. isTipShown reports that flag so callers can check whether a
 * tip is currently up.
 */
package com.cymezo.IDPhotoVerify.main.dialog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.cymezo.IDPhotoVerify.R
import com.cymezo.IDPhotoVerify.util.BrowserQuery
import com.cymezo.IDPhotoVerify.util.ToastUtil

class PreviewTipDialog : DialogFragment(), View.OnClickListener {


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        ToastUtil.log("onCreateView");
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Paired with the reset in onDestroyView; because the flag is static, it reflects the
        // latest view created or destroyed by any instance.
        tipShown = true
        val view = inflater!!.inflate(R.layout.preview_tip_dialog_layout, container, false)
        view.findViewById<View>(R.id.ib_close).setOnClickListener(this)
        view.findViewById<View>(R.id.btn_copy_code_wechat).setOnClickListener(this)
        return view
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_copy_code_wechat -> {
                copyExtractInfo()
            }
            R.id.ib_close -> {
                dismiss()
            }
        }
    }

    // Copies the code to the clipboard, closes the dialog and hands over to WeChat
    private fun copyExtractInfo() {
        val clipboard: ClipboardManager = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The first argument is only the clip's label; the second is the text that gets pasted.
        val clipData: ClipData = ClipData.newPlainText("code", "idphoto2017")
        clipboard.setPrimaryClip(clipData)
        ToastUtil.show("复制成功")
        dismiss()
        BrowserQuery.AppInstallChecker.openWeChat(requireContext())
    }

    override
    fun onDestroyView() {
        super.onDestroyView()
        tipShown = false
    }

    /** Whether a tip dialog is on screen now (the preview adds at most one). */
    fun isTipShown(): Boolean = tipShown

    companion object {
        /**
         * Private to the companion, so code outside this class can read it only through
         * isTipShown.
         */
        private var tipShown = false

        fun newInstance(): PreviewTipDialog {
            val d = PreviewTipDialog()
            val args = Bundle()
            d.arguments = args
            return d
        }
    }


}
