package com.cymezo.institute.view.dialog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.cymezo.institute.R
import com.cymezo.institute.util.ToastUtil

/**
 * Saving a paid e-photo: to the phone's gallery, or by e-mail to an address the user types. Shows
 * the order's extraction code when there is one.
 */
class SaveDialog : DialogFragment() {

    interface SaveDialogListener {
        fun savePhoto()

        fun sendEmail(mail: String, mailTitle: String, fileName: String, content: String)
    }

    private var saveDialogListener: SaveDialogListener? = null

    companion object {
        private const val EXTRACTION_CODE = "extractionCode"

        fun instance(extractionCode: String): SaveDialog {
            val dialog = SaveDialog()
            dialog.setMExtractionCode(extractionCode)
            return dialog
        }
    }

    /** The extraction code shown in the dialog; an empty code hides its row. */
    fun setMExtractionCode(extractionCode: String) {
        arguments = (arguments ?: Bundle()).apply { putString(EXTRACTION_CODE, extractionCode) }
    }

    fun setClickListener(saveDialogListener: SaveDialogListener) {
        this.saveDialogListener = saveDialogListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_save, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val extractionCode = arguments?.getString(EXTRACTION_CODE) ?: ""
        if (extractionCode.isEmpty()) {
            view.findViewById<View>(R.id.ll_extraction_code).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.tv_extraction_code).text = extractionCode
            view.findViewById<TextView>(R.id.tv_copy_extraction_code).setOnClickListener {
                val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText("extraction_code", extractionCode))
                ToastUtil.showSuccess("提取码已复制")
            }
        }
        view.findViewById<ImageView>(R.id.iv_save_close).setOnClickListener { dismiss() }
        view.findViewById<Button>(R.id.bt_save_photo).setOnClickListener {
            dismiss()
            saveDialogListener?.savePhoto()
        }
        view.findViewById<Button>(R.id.bt_send_email).setOnClickListener {
            val mail = view.findViewById<EditText>(R.id.et_mail).text.toString().trim()
            if (!mail.matches(Regex(getString(R.string.email_pattern)))) {
                ToastUtil.showWarning("请输入正确的邮箱地址")
                return@setOnClickListener
            }
            val name = view.findViewById<EditText>(R.id.et_mail_file_name).text.toString().trim()
            val fileName = if (name.isEmpty()) getString(R.string.save_mail_default_name) else name
            val content = if (extractionCode.isEmpty()) {
                getString(R.string.save_mail_content)
            } else {
                getString(R.string.save_mail_content) + getString(R.string.save_mail_code, extractionCode)
            }
            dismiss()
            saveDialogListener?.sendEmail(mail, getString(R.string.save_mail_title), fileName, content)
        }
    }
}
