/*
 * Shows a two-button confirmation dialog whose title, message and button texts are chosen from the
 * status passed to the constructor. The layout comes from getViewId. The initUI override relabels
 * the views for that status, and the initEvent override makes both buttons dismiss the dialog and
 * then pass the tap to the optional MessageDialogListener. Because each click handler reads the
 * listener when tapped, setClickListener can be called at any time before a button is pressed.
 */
package com.cymezo.group.uiComponent.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cymezo.institute.R
import com.cymezo.institute.view.base.BaseDialog

class GroupMessageDialog(context: Context,private val status:Int): BaseDialog(context)  {
    /**
     * Null until setClickListener runs; while it is null, both buttons only dismiss the dialog.
     */
    private var messageDialogListener: MessageDialogListener? = null

    public fun setClickListener(messageDialogListener: MessageDialogListener) {
        this.messageDialogListener = messageDialogListener
    }

    /**
     * Each handler dismisses first and calls the listener second, so the callback always runs with
     * this dialog already closed.
     */
    override fun initEvent() {
        findViewById<TextView>(R.id.cancel).setOnClickListener {
            dismiss()
            if (null != messageDialogListener) {
                messageDialogListener!!.cancel()
            }
        }
        findViewById<TextView>(R.id.commit).setOnClickListener {
            dismiss()
            if (messageDialogListener != null) {
                messageDialogListener!!.commit()
            }
        }
    }

    override fun getViewId(): Int {
        return R.layout.dialog_community_message
    }

    /**
     * Callbacks follow view ids, not labels: a tap on R.id.cancel always calls cancel() whatever
     * text the status put on it, e.g. for status 2 the view relabelled for deleting still triggers
     * cancel(). Status 4, or any value other than 1, 2, 3 or 5, matches no branch and keeps the
     * layout's own texts and visibility.
     */
    override fun initUI() {
        when(status){
            1->{
                findViewById<TextView>(R.id.tv_tip).setText("确认创建团体")
                findViewById<TextView>(R.id.tv_message).visibility=View.VISIBLE
                findViewById<TextView>(R.id.tv_message).setText(String.format(
                        "请仔细确认您创建的团体拍证件照的信息设置，一旦提交不可修改"))
                findViewById<TextView>(R.id.cancel).setText("确定")
                findViewById<TextView>(R.id.commit).setText("取消")
                findViewById<TextView>(R.id.commit).setTextColor(ContextCompat.getColor(findViewById<TextView>(R.id.commit).context,R.color.groupTextColor1))
            }
            2->{
                findViewById<TextView>(R.id.tv_tip).setText("确认删除当前团体")
                findViewById<TextView>(R.id.tv_message).visibility= View.VISIBLE
                findViewById<TextView>(R.id.tv_message).setText(String.format(
                        "删除团体后，收取的照片均无法找回，团体成员可于订单列表查找自己的订单"))
                findViewById<TextView>(R.id.cancel).setText("删除")
                findViewById<TextView>(R.id.cancel).setTextColor(ContextCompat.getColor(findViewById<TextView>(R.id.cancel).context,R.color.dialogWarningTextColor))
                findViewById<TextView>(R.id.commit).setText("取消")
                findViewById<TextView>(R.id.commit).setTextColor(ContextCompat.getColor(findViewById<TextView>(R.id.commit).context,R.color.groupTextColor1))
            }
            3->{
                // Status 3 is a single question, so the message line is hidden and tv_tip carries
                // the whole prompt.
                findViewById<TextView>(R.id.tv_message).visibility=View.GONE
                findViewById<TextView>(R.id.tv_tip).setText(String.format("团体照还未收齐，确认下载？"))
                findViewById<TextView>(R.id.cancel).setText("取消")
                findViewById<TextView>(R.id.commit).setText("确认")
                findViewById<TextView>(R.id.commit).setTextColor(ContextCompat.getColor(findViewById<TextView>(R.id.commit).context,R.color.groupTextColor1))
            }

            5-> {
                findViewById<TextView>(R.id.tv_tip).setText("重新上传")
                findViewById<TextView>(R.id.tv_message).visibility=View.VISIBLE
                findViewById<TextView>(R.id.tv_message).setText(String.format(
                        "您的照片未通过收照片方的审核，请重新上传"))
                findViewById<TextView>(R.id.cancel).setText("拍摄上传")
                findViewById<TextView>(R.id.commit).setText("直接上传")
                findViewById<TextView>(R.id.commit).setTextColor(ContextCompat.getColor(findViewById<TextView>(R.id.commit).context,R.color.groupTextColor1))
            }
        }
    }

    /**
     * Callers implement this; cancel and commit correspond to the R.id.cancel and R.id.commit
     * views, not to their current labels.
     */
    public interface MessageDialogListener {
        fun cancel();
        fun commit();
    }
}
