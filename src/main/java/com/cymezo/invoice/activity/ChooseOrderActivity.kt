/*
 * Lists the orders from model.order in the adapter, and the adapter reports every check change so
 * the total line and the select-all box stay in step. Each load replaces the rows and clears every
 * selection. Next sends the checked ids and the sum of their fees. The list is fetched again on
 * every resume.
 */
package com.cymezo.invoice.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.invoice.R
import com.cymezo.invoice.adapter.ChooseOrderAdapter
import com.cymezo.invoice.vmodel.ChooseOrderViewModel

/** Choose the paid orders to invoice; next goes to IssuesInvoiceActivity with their ids and total (cents). */
class ChooseOrderActivity : BaseInvoiceActivity() {
    private val model: ChooseOrderViewModel by viewModels()
    private val adapter = ChooseOrderAdapter()

    override fun contentViewId(): Int = R.layout.activity_choose_order

    override fun initUI() {
        super.initUI()
        findViewById<RecyclerView>(R.id.rvOrder).adapter = adapter
        // Shows zero orders and zero yuan until the first load arrives.
        showTotal(0, 0)
    }

    override fun initEvent() {
        super.initEvent()
        adapter.setOnCheckedChangeListener { totalCount, totalPrice, allChecked ->
            showTotal(totalCount, totalPrice)
            findViewById<CheckBox>(R.id.cbAll).isChecked = allChecked
        }
        findViewById<CheckBox>(R.id.cbAll).setOnClickListener {
            if ((it as CheckBox).isChecked) {
                // checkAll returns the checked count at index 0 and their price in cents at index
                // 1.
                val checked = adapter.checkAll()
                showTotal(checked[0], checked[1])
            } else {
                adapter.unCheckAll()
                showTotal(0, 0)
            }
        }
        // Debounced, so taps within 500 ms of the last accepted one are ignored.
        findViewById<Button>(R.id.btNext).onClickListener {
            val ids = adapter.getAllCheckedId()
            if (ids.isEmpty()) {
                // Toast asking the user to choose the orders to invoice.
                Toast.makeText(this, "请选择要开票的订单", Toast.LENGTH_SHORT).show()
                return@onClickListener
            }
            // The total is summed again from the checked rows' fees in cents; fees of 1500 and
            // 2990 give 4490 as total_price.
            val total = adapter.data.filter { it.isChecked }.sumOf { it.fee }
            startActivity(
                Intent(this, IssuesInvoiceActivity::class.java)
                    .putStringArrayListExtra("order_id", ids)
                    .putExtra("total_price", total)
            )
        }
    }

    override fun dataProcessing() {
        super.dataProcessing()
        model.error.observe(this) {
            // A null message falls back to a network-timeout text.
            Toast.makeText(this, it ?: "网络超时", Toast.LENGTH_SHORT).show()
        }
        // Each load unchecks the select-all box and resets the total, and the empty layout shows
        // only when no orders came back.
        model.order.observe(this) {
            adapter.data = it.data
            findViewById<View>(R.id.layoutEmpty).visibility = if (it.data.isEmpty()) View.VISIBLE else View.GONE
            findViewById<CheckBox>(R.id.cbAll).isChecked = false
            showTotal(0, 0)
        }
    }

    override fun onResume() {
        super.onResume()
        // Orders invoiced meanwhile drop out of the list.
        model.getOrder()
    }

    @SuppressLint("SetTextI18n")
    private fun showTotal(count: Int, price: Int) {
        // Cents are divided by 100.0, so 4490 is shown as 44.9 yuan.
        findViewById<TextView>(R.id.tvTotal).text = "已选${count}个订单，共${price / 100.0}元"
    }
}
