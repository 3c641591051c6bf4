/*
 * Collects a feedback text and an optional contact, and keeps a live length counter under the
 * text. On submit it trims both fields, requires a non-empty text and a network connection, then
 * hands them to FeedbackPresenter with an empty picture list. The presenter is created in
 * initEvent and unsubscribed in onDestroy. After a send the presenter calls clearData to empty the
 * form.
 */
package com.cymezo.institute.view.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.cymezo.institute.R
import com.cymezo.institute.util.NetworkUtil
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.view.NoMultiClickListener
import com.cymezo.institute.view.base.BaseActivity

/**
 * Feedback form opened from the settings: the text (required, at most 200 characters) and an
 * optional contact, sent through FeedbackPresenter.
 */
class FeedbackActivity : BaseActivity(), FeedbackContract.IView {

    private lateinit var feedbackPresenter: FeedbackPresenter
    private lateinit var etContent: EditText
    private lateinit var etContact: EditText

    override fun getView(): Int = R.layout.activity_feedback

    override fun initUI() {
        etContent = findViewById(R.id.et_feedback_content)
        etContact = findViewById(R.id.et_feedback_contact)
        etContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // The counter counts every character typed, spaces included, for example "12/200".
                findViewById<TextView>(R.id.tv_feedback_count).text = "${s.length}/200"
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    override fun initEvent() {
        feedbackPresenter = FeedbackPresenter(this)
        findViewById<Button>(R.id.bt_feedback_submit).setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                // Trimmed, so a text of only spaces counts as empty and gets the warning.
                val content = etContent.text.toString().trim()
                // Empty text is checked before the network, so an offline user with no text sees
                // only the empty-text warning.
                when {
                    content.isEmpty() -> ToastUtil.showWarning("请填写反馈内容")
                    !NetworkUtil.isConnected(this@FeedbackActivity) -> ToastUtil.showWarning("未检测到网络")
                    else -> feedbackPresenter.sendFeedBack(content, etContact.text.toString().trim(), listOf())
                }
            }
        })
    }

    override fun clearData() {
        // Both fields are reset. clearData is the callback the contract gives the presenter once
        // feedback has been sent.
        etContent.setText("")
        etContact.setText("")
    }

    override fun setPresenter(presenter: FeedbackPresenter) {
    }

    override fun onDestroy() {
        // Called before super.onDestroy so the presenter is released while the activity still
        // exists.
        feedbackPresenter.unSubscribe()
        super.onDestroy()
    }
}
