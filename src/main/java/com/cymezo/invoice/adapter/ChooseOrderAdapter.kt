/*
 * Shows orders as rows with id, time, price and a checkbox, keeping selection in each item's
 * isChecked flag. Tapping a row flips its flag, redraws that row and, if a listener is set,
 * reports selected count, summed fee and whether all rows are selected. checkAll and unCheckAll
 * change every flag without calling the listener. getAllCheckedId collects the ids of selected
 * orders.
 */
package com.cymezo.invoice.adapter

import android.annotation.SuppressLint
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.cymezo.invoice.R
import com.cymezo.invoice.activity.getFormatTime
import com.cymezo.invoice.net.model.Order
import java.util.ArrayList

class ChooseOrderAdapter :
    BaseAdapter<Order.DataBean>(layout = R.layout.invoice_item_order) {

    /**
     * Receives count, summed fee and all-selected state after each row tap; stays silent until
     * setOnCheckedChangeListener is called.
     */
    private var listener: ((totalCount: Int, totalPrice: Int, allChecked: Boolean) -> Unit)? = null

    private fun getAllChecked() = mutableListOf<Order.DataBean>().apply {
        for (item in dataList) {
            if (item.isChecked) {
                add(item)
            }
        }
    }

    private fun setChecked(position: Int, isChecked: Boolean) {
        dataList[position].isChecked = isChecked
        notifyItemChanged(position)
    }

    private fun toggle(position: Int) {
        setChecked(position, !dataList[position].isChecked)
    }

    private fun totalPrice(list: List<Order.DataBean>) = list.sumOf { it.fee }

    /**
     * Returns count and total fee as a pair; for fees 150 and 250 the result is [2, 400].
     */
    fun checkAll(): IntArray {
        for (item in dataList) {
            item.isChecked = true
        }
        notifyDataSetChanged()
        val checked = getAllChecked()
        return intArrayOf(checked.size, totalPrice(checked))
    }

    fun getAllCheckedId() = ArrayList<String>().apply {
        for (item in getAllChecked()) {
            add(item.order_id)
        }
    }

    fun setOnCheckedChangeListener(block: (totalCount: Int, totalPrice: Int, allChecked: Boolean) -> Unit) {
        this.listener = block
    }

    fun unCheckAll() {
        for (item in dataList) {
            item.isChecked = false
        }
        notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n")
    override fun convert(item: View, data: Order.DataBean, position: Int) {
        val tvOrderId = item.findViewById<TextView>(R.id.tvOrderId)
        tvOrderId?.text = "订单编号：${data.order_id}"

        val tvTime = item.findViewById<TextView>(R.id.tvTime)
        val timeText = data.createTime.getFormatTime()
        tvTime?.text = timeText

        val checkBox = item.findViewById<CheckBox>(R.id.checkBox)
        checkBox?.isChecked = data.isChecked

        val tvPrice = item.findViewById<TextView>(R.id.tvPrice)
        // Fee is kept in hundredths, so 1250 shows as 12.5元.
        tvPrice?.text = "${data.fee / 100.0}元"

        item.setOnClickListener {

            toggle(position)
            listener?.let {
                val checked = getAllChecked()
                // With an empty list, 0 equals 0, so allChecked is true.
                it(checked.size, totalPrice(checked), checked.size == dataList.size)
            }
        }
    }
}
