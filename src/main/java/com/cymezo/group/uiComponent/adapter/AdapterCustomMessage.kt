package com.cymezo.group.uiComponent.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.cymezo.group.network.bean.UserInfo
import com.cymezo.institute.R
import com.cymezo.institute.view.adapter.baseAdapter.BaseRecyclerAdapter
import com.cymezo.institute.view.adapter.baseAdapter.BaseViewHolder

/**
 * Rows of custom items. keyEditable (the organiser): each row's text is the item's name, its key is
 * the hint, and a row can be removed. Otherwise (a member): the key is the label and the text is the
 * member's value. Each edit reaches the listener with the row.
 */
class AdapterCustomMessage(
    context: Context,
    private val data: MutableList<UserInfo>,
    private val keyEditable: Boolean
) : BaseRecyclerAdapter<UserInfo>(context, R.layout.item_custom_message, data) {

    private var customMessageTextChangeListener: CustomMessageTextChangeListener? = null

    interface CustomMessageTextChangeListener {
        fun afterTextChanger(text: String, position: Int)
        fun minusCurrentItem(position: Int)
    }

    fun setCustomMessageTextChangeListener(customMessageTextChangeListener: CustomMessageTextChangeListener) {
        this.customMessageTextChangeListener = customMessageTextChangeListener
    }

    override fun convert(holder: BaseViewHolder, position: Int, item: UserInfo, listSize: Int) {
        val keyView = holder.getView<TextView>(R.id.tv_message_key)
        val valueView = holder.getView<EditText>(R.id.et_message_value)
        val minus = holder.getView<View>(R.id.iv_minus)

        // A recycled row still holds the watcher of the row it showed before.
        (valueView.tag as? TextWatcher)?.let { valueView.removeTextChangedListener(it) }
        if (keyEditable) {
            keyView.visibility = View.GONE
            valueView.hint = item.key
            minus.visibility = View.VISIBLE
            minus.setOnClickListener {
                val pos = holder.adapterPosition
                if (pos >= 0) customMessageTextChangeListener?.minusCurrentItem(pos)
            }
        } else {
            keyView.visibility = View.VISIBLE
            keyView.text = item.key
            valueView.hint = "请填写" + item.key
            minus.visibility = View.GONE
        }
        valueView.setText(item.value)

        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val pos = holder.adapterPosition
                if (pos >= 0 && pos < data.size) {
                    customMessageTextChangeListener?.afterTextChanger(s?.toString() ?: "", pos)
                }
            }
        }
        valueView.addTextChangedListener(watcher)
        valueView.tag = watcher
    }
}
