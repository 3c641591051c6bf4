/*
 * Builds a reusable message dialog whose texts and buttons are chosen by an integer status passed
 * at construction. initUI fills the layout for that status, and initEvent wires the three buttons.
 * Every button first dismisses the dialog and then forwards the tap to an optional listener, which
 * is set through setClickListener. The listener only ever receives cancel or commit, so callers
 * tell situations apart by the status they passed in.
 */
package com.cymezo.institute.view.dialog

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.cymezo.institute.R
import com.cymezo.institute.view.base.BaseDialog

/**
 * The status picks one fixed layout in initUI, and it cannot change after construction.
 */
class MessageDialog(context: Context, private val status: Int) : BaseDialog(context) {

    /**
     * This stays null until setClickListener is called; with no listener, clicks just close the
     * dialog.
     */
    private var messageDialogListener: MessageDialogListener? = null

    override fun getViewId(): Int {
        return R.layout.dialog_message
    }

    /**
     * Both commit and confirm report commit(), so the single-button and two-button layouts share
     * one positive callback.
     */
    override fun initEvent() {

        findViewById<Button>(R.id.cancel).setOnClickListener {
            // The dialog is dismissed before the callback runs, so a listener that opens another
            // dialog does not stack it on top of this one.
            dismiss()
            messageDialogListener?.run { cancel() }
        }

        findViewById<Button>(R.id.commit).setOnClickListener {
            dismiss()
            messageDialogListener?.run { commit() }
        }

        findViewById<Button>(R.id.confirm).setOnClickListener {
            dismiss()
            messageDialogListener?.run { commit() }
        }


    }

    /**
     * Each branch sets the visibility of both the confirm button and the ll_button row, so the
     * shown mode never depends on the layout's defaults.
     */
    override fun initUI() {
        // A status that matches no branch leaves the inflated layout untouched, with whatever
        // defaults it declares.
        when (status) {
            0 -> {
                // Two-button mode hides confirm and shows the cancel/commit row; the permission
                // statuses 0, -1 and -2 add an explanatory message under the title.
                findViewById<Button>(R.id.confirm).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_button).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_tip).text = "开启摄像头权限"
                findViewById<TextView>(R.id.tv_message).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_message).text = String.format("需要使用相机权限和文件权限用来制作证件照的照片，请在权限设置勾选页面,勾选相机和存储")
                findViewById<Button>(R.id.cancel).text = "知道了"
                findViewById<Button>(R.id.commit).text = "去设置"
            }

            1 -> {
                findViewById<Button>(R.id.confirm).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_button).visibility = View.VISIBLE
                // This status shows only the title, so the message view is hidden rather than left
                // with stale text.
                findViewById<TextView>(R.id.tv_message).visibility = View.GONE
                findViewById<TextView>(R.id.tv_tip).text = "您确定放弃当前证件照吗"
                findViewById<Button>(R.id.cancel).text = "确认放弃"
                findViewById<Button>(R.id.commit).text = "继续操作"

            }

            -1 -> {
                findViewById<Button>(R.id.confirm).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_button).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_tip).text = "开启摄像头权限"
                findViewById<TextView>(R.id.tv_message).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_message).text = String.format("需要使用相机权限用来拍摄证件照的照片")
                findViewById<Button>(R.id.cancel).text = "不同意"
                findViewById<Button>(R.id.commit).text = "同意"
            }

            -2 -> {
                findViewById<Button>(R.id.confirm).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_button).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_tip).text =
                    "“证件照研究院”想访问您的相册"
                findViewById<TextView>(R.id.tv_message).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_message).text =
                    String.format("为了存储证件照，需要开启证件照研究院的相册权限")
                findViewById<Button>(R.id.cancel).text = "不同意"
                findViewById<Button>(R.id.commit).text = "同意"
            }

            2 -> {
                // Statuses 2, 3 and 6 switch to single-button mode: the cancel/commit row is
                // hidden and confirm reports commit().
                findViewById<Button>(R.id.confirm).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_button).visibility = View.GONE
                findViewById<TextView>(R.id.tv_message).visibility = View.GONE
                findViewById<TextView>(R.id.tv_tip).text = "您还未选择证件照背景"
                findViewById<Button>(R.id.confirm).text = "去调整"
            }

            3 -> {
                findViewById<Button>(R.id.confirm).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_button).visibility = View.GONE
                findViewById<TextView>(R.id.tv_message).visibility = View.GONE
                findViewById<TextView>(R.id.tv_tip).text = "此图片无法制作该规格"
                findViewById<Button>(R.id.confirm).text = "重新选择"
            }

            4 -> {
                findViewById<Button>(R.id.confirm).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_button).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_tip).text = "确认取消订单吗？"
                findViewById<TextView>(R.id.tv_message).visibility = View.VISIBLE
                // The order-cancel and order-delete statuses (4 and 5) reuse the two-button mode
                // with a message, so cancel means keep the order and commit means proceed.
                findViewById<TextView>(R.id.tv_message).text =
                    "取消订单后，订单将无法继续支付 且不在列表中展示，确定取消吗？"
                findViewById<Button>(R.id.cancel).text = "取消"
                findViewById<Button>(R.id.commit).text = "确定"

            }

            5 -> {
                findViewById<Button>(R.id.confirm).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_button).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_tip).text = "确认删除订单吗？"
                findViewById<TextView>(R.id.tv_message).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_message).text =
                    "删除订单后，订单将不在列表中展示， 确定从服务器删除吗？"
                findViewById<Button>(R.id.cancel).text = "取消"
                findViewById<Button>(R.id.commit).text = "确定"

            }

            6 -> {
                findViewById<Button>(R.id.confirm).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_button).visibility = View.GONE
                findViewById<TextView>(R.id.tv_message).visibility = View.GONE
                findViewById<TextView>(R.id.tv_tip).text = "您还未选择证件照规格"
                findViewById<Button>(R.id.confirm).text = "去调整"
            }
        }

    }

    /**
     * This replaces any earlier listener; only one receives clicks at a time.
     */
    fun setClickListener(messageDialogListener: MessageDialogListener) {
        this.messageDialogListener = messageDialogListener
    }

    /**
     * The callbacks report which button was tapped and carry no status, so the caller has to
     * remember which status it opened the dialog with.
     */
    interface MessageDialogListener {
        //取消或放弃
        fun cancel()

        //确认或调整
        fun commit()
    }
}
