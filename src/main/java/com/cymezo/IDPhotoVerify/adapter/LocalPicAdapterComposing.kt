/*
 * Lists local print orders, rendering each row's labels, checkbox visibility and two action
 * buttons from order_state, and showing the expiry date only for non-print orders. Unpaid orders
 * (state 2) are collected into mMap on every refreshData call. The overridden notifyDataSetChanged
 * then hands that map to the host listener, so checkbox toggles, select-all and removals all reach
 * the host through the same path. Delete and cancel actions call the server. On a reply they drop
 * the id from the locally stored list in SpTool, remove the row from dataList and call refreshData
 * again.
 */
package com.cymezo.IDPhotoVerify.adapter

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cymezo.IDPhotoVerify.R
import com.cymezo.IDPhotoVerify.adapter.base.AdapterBase
import com.cymezo.IDPhotoVerify.config.Config
import com.cymezo.IDPhotoVerify.http.HttpFactory
import com.cymezo.IDPhotoVerify.main.ComposingInfoActivity
import com.cymezo.IDPhotoVerify.main.ComposingPaymentActivity
import com.cymezo.IDPhotoVerify.main.dialog.CustomDialog
import com.cymezo.IDPhotoVerify.main.dialog.DeleteTipDialog
import com.cymezo.IDPhotoVerify.model.bean.LocalOrderComposingBean.OrderList
import com.cymezo.IDPhotoVerify.model.bean.base.BaseBean
import com.cymezo.IDPhotoVerify.util.LogUtil
import com.cymezo.IDPhotoVerify.util.SpTool
import io.reactivex.functions.Consumer
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.ResponseBody

/**
 * 本地订单adapter（针对冲印订单）：不同状态、不同的点击事件、图片加载优化
 */
class LocalPicAdapterComposing(private val mContext: Context,
                               lists: List<OrderList>,
                               private val mListener: OnCheckAllItemListener) : AdapterBase<OrderList>(mContext, lists) {

    /**
     * Formats create_time to minute precision, for example "2024-01-05 09:30".
     */
    private val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)

    private val spTool: SpTool = SpTool(mContext)
    /**
     * Keyed by order_id_print and rebuilt from scratch by refreshData, so it only ever holds
     * state-2 orders. If two orders share an id, the later one wins.
     */
    private val mMap: MutableMap<String, OrderList> = HashMap()//未支付的订单集合

    /**
     * Ids of checked unpaid orders. It is empty until refreshData has run once. Order follows
     * HashMap iteration, not list order.
     */
    val selectedList: List<String>//选择的待支付订单
        get() {
            val selectedList = mutableListOf<String>()
            for ((key, value) in mMap) {
                if (value.isChecked) {
                    selectedList.add(key)
                }
            }
            return selectedList
        }

    /**
     * 点击选择全部
     */
    fun chooseAll(isCheck: Boolean) {
        // Marks every order, including states 3 and 4, whose checkbox is hidden. Only state-2
        // orders reach mMap, so the others never appear in selectedList.
        for (list in dataList!!) {
            list.isChecked = isCheck
        }
        refreshData()

    }

    /**
     * 点击之后更新数据，用于未支付的订单选择
     */
    private fun refreshData() {
        mMap.clear()
        // Throws if any state-2 order has a null order_id_print.
        val list = dataList!!.filter { it.order_state == 2 }
        list.forEach { mMap[it.order_id_print!!] = it }
        // Goes through the override below, so the listener is told about the rebuilt map.
        notifyDataSetChanged()
    }

    /**
     * 重写adapter的刷新，执行已经定义的接口
     */
    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
        // Runs on every refresh, including ones started outside this class. It passes the live
        // mMap, not a snapshot.
        mListener.checkItemCallback(mMap)
    }

    /**
     * 回调
     */
    interface OnCheckAllItemListener {
        /**
         * 回调点击未支付信息
         *
         * @param map 未支付信息
         */
        fun checkItemCallback(map: Map<String, OrderList>)
    }

    override fun getAbsView(position: Int, convertView: View?, parent: ViewGroup): View {

        // A fresh view and ViewHolder are inflated on each call and convertView is ignored, so
        // rows are never recycled.
        val itemView = inflater
                .inflate(R.layout.item_local_pic_composing, parent, false)

        val viewHolder = ViewHolder(itemView)
        val list = dataList!!
        val order = list[position]
        // The state is set before the listener is attached, so binding does not fire it. Attaching
        // first would trigger refreshData, then notifyDataSetChanged, then another bind, in a
        // loop.
        viewHolder.checkBox.isChecked = order.isChecked
        viewHolder.checkBox.setOnCheckedChangeListener { _, isChecked ->
            val mList: List<OrderList> = dataList!!
            // Uses the position captured at bind time. The map is then rebuilt from the whole
            // list, not just this row.
            mList[position].isChecked = isChecked
            refreshData()
        }
        viewHolder.name.text = order.spec_name
        val orderState: Int = order.order_state
        // State 2 and any unlisted state look identical (checkbox shown, pay and cancel). States 3
        // and 4 differ only in the status text.
        when (orderState) {
            2 -> {
                viewHolder.checkBox.visibility = View.VISIBLE
                viewHolder.right.text = "继续支付"
                viewHolder.left.text = "取消订单"
                viewHolder.state.text = "待付款"
            }
            3 -> {
                viewHolder.checkBox.visibility = View.INVISIBLE
                viewHolder.right.text = "查看详情"
                viewHolder.left.text = "删除订单"
                viewHolder.state.text = "已发货"
            }
            4 -> {
                viewHolder.checkBox.visibility = View.INVISIBLE
                viewHolder.right.text = "查看详情"
                viewHolder.left.text = "删除订单"
                viewHolder.state.text = "待发货"
            }
            else -> {
                viewHolder.checkBox.visibility = View.VISIBLE
                viewHolder.right.text = "继续支付"
                viewHolder.left.text = "取消订单"
                viewHolder.state.text = "待付款"
            }
        }
        viewHolder.left.setOnClickListener {
            // Only state 2 goes to the unpaid-order cancel dialog. Every other state, including
            // the else branch above, gets the delete dialog.
            if (orderState == 2) {
                showDeleteOrderDialog(position)
            } else {
                cancelDialog(position)
            }
        }
        viewHolder.right.setOnClickListener {
            if (orderState == 2) {
                launchPayActivity(order.order_id_print, order.order_id, order.back_number,
                        order.serial_number, order.fee, order.print_number)
            } else {
                launchComposingInfoActivity(order.order_id_print, order.print_number, order.fee)
            }
        }

        /**
         * 订单号
         */
        if (order.is_print == 1) {
            // Print orders show the serial as a print order number and never show a date.
            viewHolder.order_id.text = String.format("冲印订单号：%s", order.serial_number)
            viewHolder.data.visibility = View.GONE

        } else {
            viewHolder.order_id.text = String.format("证件照编号：%s", order.serial_number)
        }

        //到期时间
        if (order.is_print == 1 || TextUtils.isEmpty(order.create_time)) {
            viewHolder.data.visibility = View.GONE
        } else {
            viewHolder.data.visibility = View.VISIBLE
            // create_time holds epoch seconds, so 1000 seconds becomes 1,000,000 ms. A non-numeric
            // value throws NumberFormatException here.
            val date = Date((order.create_time!!.toLong()) * 1000)
            viewHolder.data.text = String.format("提取截止日期：%s", dateFormat.format(date))
        }


        LogUtil.log("itemOrder: " + order.toString())
        // url_print is appended to a fixed server base, and a null value throws.
        // DiskCacheStrategy.ALL keeps both the source and the resized image on disk.
        Glide.with(mContext)
                .load("http://api.app-server.example/" + order.url_print!!)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.drawView)

        return itemView
    }

    /**
     * Plain holder for one inflated row; it is not stored as the view's tag.
     */
    private inner class ViewHolder(itemView: View) {
        var drawView: ImageView = itemView.findViewById<View>(R.id.item_local_pic_image_view) as ImageView
        var name: TextView = itemView.findViewById<View>(R.id.item_local_pic_name) as TextView//规格
        var order_id: TextView = itemView.findViewById<View>(R.id.item_local_pic_num) as TextView//编号
        var data: TextView = itemView.findViewById<View>(R.id.item_local_pic_date) as TextView// 时间
        var state: TextView = itemView.findViewById<View>(R.id.tv_composing_state) as TextView
        var checkBox: CheckBox = itemView.findViewById<View>(R.id.item_local_pic_check_box) as CheckBox
        var left: TextView = itemView.findViewById<View>(R.id.tv_item_cancel) as TextView
        var right: TextView = itemView.findViewById<View>(R.id.tv_item_commit) as TextView
    }

    /**
     * 订单取消Dialog
     */
    private fun cancelDialog(position: Int) {

        // Confirmation for deleting a paid or shipped order. The actual request runs only in
        // commit.
        val dialog = CustomDialog.newInstance("提示", "是否删除", 0)
        dialog.setClickListener(object : CustomDialog.CustomDialogListener {
            override fun commit() {

                val list: List<OrderList> = dataList!!
                val order_id_print: String = list[position].order_id_print!!
                val listIds: MutableList<String> = mutableListOf()
                listIds.add(order_id_print)
                val map: MutableMap<String, Any> = mutableMapOf()
                map["order_list"] = listIds
                // Produces a body like {"order_list":["<id>"]}, a list with this single id.
                val json: String = JSON.toJSONString(map)

                val body: RequestBody = RequestBody.create(Config.JSONTYPE.toMediaTypeOrNull(), json)
                HttpFactory.deletePics(body, Consumer<BaseBean?> {
                    run {
                        // A null reply shows a failure toast. A non-null reply with a code other
                        // than "200" changes nothing and shows no message.
                        if (it == null) {
                            LogUtil.toast(mContext.getString(R.string.toast_message_fail))
                        } else {
                            if (it.code == "200") {
                                var idList: MutableList<String> = spTool.localPrintOrders.toMutableList()
                                if (idList.contains(order_id_print)) {
                                    // Removes only the first matching entry if the stored list
                                    // holds duplicates.
                                    idList.remove(order_id_print)
                                }
                                spTool.saveLocalPrintOrders(idList.toList())
                                val cList: MutableList<OrderList> = dataList!!.toMutableList()
                                // Relies on dataList being unchanged since this row was bound,
                                // because position is the bind-time index.
                                cList.removeAt(position)
                                dataList = cList.toList()
                                refreshData()
                            }
                        }
                    }
                }, Consumer<Throwable?> {
                    LogUtil.toast(mContext.getString(R.string.toast_message_fail))
                })
            }

            override fun cancel() {

            }
        })

        // mContext must be a FragmentActivity or this cast throws ClassCastException.
        dialog.show((mContext as FragmentActivity).supportFragmentManager, "cancelDeleteDialog")


    }

    /**
     * 删除dialog
     */
    private fun showDeleteOrderDialog(position: Int) {

        // Confirmation for cancelling an unpaid order through the payment-cancel endpoint.
        val deleteTipDialog = DeleteTipDialog.newInstance()
        deleteTipDialog.setClickListener(object : DeleteTipDialog.CustomDialogListener {
            override fun commit() {
                val list = dataList!!
                val order_id_print: String = list[position].order_id_print!!
                // Any response body counts as success with no status check. Only a thrown error
                // reaches DeleteFailureConsumer's toast.
                HttpFactory.cancelPayment(order_id_print, Consumer<ResponseBody?> {
                    var idList: MutableList<String> = spTool.localPrintOrders.toMutableList()
                    if (idList.contains(order_id_print)) {
                        idList.remove(order_id_print)
                    }
                    spTool.saveLocalPrintOrders(idList.toList())
                    val cList = dataList!!.toMutableList()
                    cList.removeAt(position)
                    // As in cancelDialog, the bind-time position must still point at this order.
                    dataList = cList.toList()
                    refreshData()
                }, DeleteFailureConsumer)
            }

            override fun cancel() {

            }
        })
        // Same FragmentActivity requirement as cancelDialog.
        deleteTipDialog.show((mContext as FragmentActivity).supportFragmentManager, "deleteDialog")
    }

    /**
     * 冲印支付
     */

    private fun launchPayActivity(order_id_print: String?, order_id: String?,
                                  back_number: Int, serial_number: String?,
                                  price: String?, print_number: String?
    ) {
        val intent: Intent = Intent(mContext, ComposingPaymentActivity::class.java)
        intent.putExtra("order_id_print", order_id_print)
        intent.putExtra("order_id", order_id)
        intent.putExtra("back_number", back_number)
        intent.putExtra("serial_number", serial_number)
        intent.putExtra("composing_price", price)
        // print_number must be a decimal string. A null or non-numeric value throws
        // NumberFormatException before the activity starts. It is sent as an Int, unlike the
        // String extra in launchComposingInfoActivity.
        intent.putExtra("print_number", Integer.parseInt(print_number))
        // The payment screen receives "local" as its origin.
        intent.putExtra("from", "local")
        mContext.startActivity(intent)
    }


    /**
     * 冲印详情
     */
    private fun launchComposingInfoActivity(order_id_print: String?, print_number: String?, price: String?) {
        val intent: Intent = Intent(mContext, ComposingInfoActivity::class.java)
        intent.putExtra("order_id_print", order_id_print)
        // fromWhere is always 1 from this adapter, and the price goes under the key "fee" rather
        // than "composing_price".
        intent.putExtra("fromWhere", 1)
        intent.putExtra("fee", price)
        intent.putExtra("print_number", print_number)
        mContext.startActivity(intent)
    }


}
