/*
 * Bottom popup that offers two ways to get a result: copy an extraction code and address to the
 * clipboard, or submit an e-mail address to a listener. onCreate fills in the code and wires the
 * buttons. The two radio buttons call selectRadio, which swaps the visible panel, the hint text
 * and the radio icons and colors. The code button dismisses the dialog and then copies. The e-mail
 * button validates the input first and only dismisses when a listener was registered through
 * setClickListener.
 */
package com.cymezo.group.uiComponent.dialog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import com.cymezo.institute.R
import com.cymezo.institute.util.ToastUtil
import com.lxj.xpopup.core.BottomPopupView
import kotlinx.android.synthetic.main.dialog_save_community.view.*
import java.util.regex.Pattern

class SaveCommunityDialog(
    context: Context,
    private val extractionCode: String
) : BottomPopupView(context) {

    private var saveCommunityDialogListener: SaveCommunityDialogListener? = null
    /**
     * Each pair holds the selected and unselected icon for one radio button; they load on first
     * use, and the !! throws if a resource resolves to null.
     */
    private val mDrawableCodePassed by lazy {
        ContextCompat.getDrawable(context, R.mipmap.group_download_computer_selected)!!
    }
    private val mDrawableCodeUnPassed by lazy {
        ContextCompat.getDrawable(context, R.mipmap.group_download_computer_unselected)!!
    }

    private val mDrawableMailPassed by lazy {
        ContextCompat.getDrawable(context, R.mipmap.group_download_mail_selected)!!
    }
    private val mDrawableMailUnPassed by lazy {
        ContextCompat.getDrawable(context, R.mipmap.group_download_mail_unselected)!!
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_save_community

    override fun onCreate() {
        super.onCreate()
        tv_code_content.text = extractionCode
        rb_code.setOnClickListener { selectRadio(1) }
        rb_mail.setOnClickListener { selectRadio(2) }
        // copyExtractInfo reads only the constructor code and the context, so it still works after
        // dismiss.
        extraction_code_confirm.setOnClickListener {
            dismiss()
            copyExtractInfo()
        }
        email_confirm.setOnClickListener {
            sendEmail()
        }
        close.setOnClickListener {
            dismiss()
        }
    }


    private fun checkEmail(email: String): Boolean {
        val regEmail = "[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+"
        return Pattern.matches(regEmail, email)
    }

    /** status 1 shows the extraction code page, status 2 the e-mail page. */
    private fun selectRadio(status: Int) {
        // Any status other than 1 or 2 changes nothing.
        when (status) {
            1 -> {
                // Bounds must be set before setCompoundDrawables, which draws with whatever bounds
                // the drawable already has; without them the icons would not show.
                setBounds(mDrawableCodePassed)
                setBounds(mDrawableMailUnPassed)
                cl_code.visibility = View.VISIBLE
                cl_email.visibility = View.GONE
                warring_point.text = "请在“电脑浏览器”中打开网址提取证件照"
                with(rb_code) {
                    isChecked = true
                    setTextColor(ContextCompat.getColor(context, R.color.groupRadioSelectColor))
                    setCompoundDrawables(null, mDrawableCodePassed, null, null)
                }
                with(rb_mail) {
                    isChecked = false
                    setTextColor(ContextCompat.getColor(context, R.color.groupRadioUnSelectColor))
                    setCompoundDrawables(null, mDrawableMailUnPassed, null, null)
                }
            }
            2 -> {
                setBounds(mDrawableCodeUnPassed)
                setBounds(mDrawableMailPassed)
                cl_code.visibility = View.GONE
                cl_email.visibility = View.VISIBLE
                warring_point.text = "为了保证照片能正常发送，请输入有效的邮箱地址"

                with(rb_code) {
                    isChecked = false
                    setTextColor(ContextCompat.getColor(context, R.color.groupRadioUnSelectColor))
                    setCompoundDrawables(null, mDrawableCodeUnPassed, null, null)
                }
                with(rb_mail) {
                    isChecked = true
                    setTextColor(ContextCompat.getColor(context, R.color.groupRadioSelectColor))
                    setCompoundDrawables(null, mDrawableMailPassed, null, null)
                }
            }
        }
    }

    private fun sendEmail() {
        // Both failures return without dismissing, so the user can correct the field.
        if (et_mail.text.isEmpty()) {
            ToastUtil.showError("请输入邮箱！")
            return
        } else if (!checkEmail(et_mail.text.toString())) {
            ToastUtil.showError("请输入正常的邮箱！")
            return
        }
        // With no listener set, a valid address does nothing and the dialog stays open.
        saveCommunityDialogListener?.let {
            dismiss()
            it.sendEmail(et_mail.text.toString())
        }
    }

    private fun copyExtractInfo() {
        // An empty code shows the failure toast and leaves the clipboard unchanged.
        if (extractionCode.isNotEmpty()) {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val info = "提取地址：www.pickup.example/t" + "\n" + "提取码: $extractionCode"
            // The copied text is two lines, the address and then the code; "url&code" is only the
            // clip's label.
            clipboard.setPrimaryClip(ClipData.newPlainText("url&code", info))
            ToastUtil.showSuccess("复制成功")
        } else {
            ToastUtil.showError("复制失败")
        }
    }

    private fun setBounds(drawable: Drawable) {
        // Places the drawable at the origin with its minimum width and height as the size.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
    }

    fun setClickListener(saveCommunityDialogListener: SaveCommunityDialogListener) {
        // Only one listener is kept; a later call replaces the earlier one.
        this.saveCommunityDialogListener = saveCommunityDialogListener
    }

    interface SaveCommunityDialogListener {
        fun sendEmail(mail: String)
    }
}
