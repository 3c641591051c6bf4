/*
 * Shows a bottom popup that lists invoice titles so the user can pick one, edit one or add a new
 * one. Titles come from the constructor and can be replaced later through update(), which writes
 * to the same lazily built adapter that onCreate binds to the list. Picking a row passes its data
 * to the listener and closes the popup. Edit and add start AddTitleActivity for a result on the
 * owning activity.
 */
package com.cymezo.invoice.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import androidx.core.view.isVisible
import com.cymezo.invoice.R
import com.cymezo.invoice.activity.AddTitleActivity
import com.cymezo.invoice.activity.addSpace
import com.cymezo.invoice.activity.newAdapter
import com.cymezo.invoice.activity.onClickListener
import com.cymezo.invoice.adapter.BaseAdapter
import com.cymezo.invoice.net.model.Title
import com.lxj.xpopup.core.BottomPopupView
import kotlinx.android.synthetic.main.dialog_choose_title.view.*
import kotlinx.android.synthetic.main.item_invoice_title.view.*

@SuppressLint("ViewConstructor", "SetTextI18n")
class ChooseTitleDialog(private val activity: Activity, private var titles: List<Title.DataBean>) :
    BottomPopupView(activity) {

    // Built lazily on first use, so update() can fill it even before onCreate attaches it to the
    // list view.
    private val adapter: BaseAdapter<Title.DataBean> by lazy {
        newAdapter<Title.DataBean>(R.layout.item_invoice_title) { item, data, _ ->
            item.tvTitle.text = data.rise_name
            // rise_type 0 shows the tax key, spaced by addSpace; any other type shows a fixed
            // personal label instead.
            if (data.rise_type == 0)
                item.tvCompanyTaxNumber.text = "税号：${data.rise_key?.addSpace()}"
            else
                item.tvCompanyTaxNumber.text = "个人"
            // Marks only the title whose state is 1 as the default.
            item.tvDefault.isVisible = data.state == 1
            item.setBackgroundResource(R.drawable.shape_light_blue_5dp)
            item.tvEdit.onClickListener {
                // Open the editor for this title; the result comes back to the activity
                val intent = Intent(activity, AddTitleActivity::class.java)
                intent.putExtra("title", data)
                // Uses request code 1026, the same code as the add button, so results from both
                // editing and adding reach the activity under one code.
                activity.startActivityForResult(intent, 1026)
            }
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_choose_title
    }

    override fun onCreate() {
        super.onCreate()
        rvTitle.adapter = adapter
        // onCreate assigns the latest list, including one passed to update() before the popup is
        // first created.
        adapter.data = titles
        // If no listener was set, tapping a row only closes the popup.
        adapter.setOnItemClickListener { _, _, data ->
            listener?.invoke(data)
            dismiss()
        }
        btAdd.onClickListener {
            activity.startActivityForResult(Intent(activity, AddTitleActivity::class.java), 1026)
        }
        ivClose.setOnClickListener { dismiss() }
    }

    private var listener: ((Title.DataBean) -> Unit)? = null

    // Replaces any earlier listener, because only one is kept.
    fun setOnChooseTitleListener(block: (Title.DataBean) -> Unit) {
        listener = block
    }

    fun update(titles: List<Title.DataBean>) {
        this.titles = titles
        adapter.data = titles
    }
}
