/*
 * Binds a list of locally stored photo orders into rows showing spec name, serial number,
 * extraction deadline and thumbnail, plus two buttons whose meaning depends on whether the order
 * is paid. Each row's checkbox writes into the shared mDataList item and notifies
 * OnCheckAllItemListener, while chooseAllItem and selectOrders bulk-set or read the same isChecked
 * flags. Paid orders lead to ExtractPicActivity or ComposingActivity. Unpaid orders lead to
 * PaymentActivity, or to a confirmation dialog that cancels the order through HttpFactory, drops
 * its id from SpTool's saved list and removes the row.
 */
package com.cymezo.IDPhotoVerify.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import androidx.fragment.app.FragmentActivity
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cymezo.IDPhotoVerify.R
import com.cymezo.IDPhotoVerify.adapter.base.AdapterBase
import com.cymezo.IDPhotoVerify.http.HttpFactory
import com.cymezo.IDPhotoVerify.main.ComposingActivity
import com.cymezo.IDPhotoVerify.main.ExtractPicActivity
import com.cymezo.idPhotoVerify.main.PaymentActivity
import com.cymezo.IDPhotoVerify.main.dialog.DeleteTipDialog
import com.cymezo.IDPhotoVerify.model.CountClick
import com.cymezo.IDPhotoVerify.model.bean.LocalOrderBean
import com.cymezo.IDPhotoVerify.util.LogUtil
import com.cymezo.IDPhotoVerify.util.SpTool
import com.umeng.analytics.MobclickAgent

import io.reactivex.functions.Consumer

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The context must be a FragmentActivity, because cancelDialog casts it to one to show the dialog;
 * any other context throws ClassCastException when a cancel is requested.
 */
class LocalPicAdapter(private val mContext: Context, lists: List<LocalOrderBean.OrderList>, listener: OnCheckAllItemListener) : AdapterBase<LocalOrderBean.OrderList>(mContext, lists) {

    /**
     * Looks up each row view once per inflated layout; getAbsView builds a new holder for every
     * row it returns.
     */
    private inner class ViewHolder(convertView: View) {
        internal var drawView: ImageView = convertView.findViewById<View>(R.id.item_local_pic_image_view) as ImageView
        internal var name: TextView = convertView.findViewById<View>(R.id.item_local_pic_name) as TextView
        internal var order_id: TextView = convertView.findViewById<View>(R.id.item_local_pic_num) as TextView
        internal var data: TextView = convertView.findViewById<View>(R.id.item_local_pic_date) as TextView
        internal var left: TextView = convertView.findViewById<View>(R.id.tv_item_cancel) as TextView
        internal var right: TextView = convertView.findViewById<View>(R.id.tv_item_commit) as TextView
        internal var state: TextView = convertView.findViewById<View>(R.id.tv_composing_state) as TextView
        internal var mCheckBox: CheckBox = convertView.findViewById<View>(R.id.item_local_pic_check_box) as CheckBox
    }
    private val mListener: OnCheckAllItemListener = listener
    /**
     * Formats deadlines as year-month-day hour:minute in the device's default time zone.
     */
    private val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
    /**
     * Holds the persisted list of local order ids that cancelDialog edits.
     */
    private val spTool = SpTool(mContext)

    /**
     * Returns the order_id of each checked item in list order, or an empty list when nothing is
     * checked; a checked item with a null order_id throws.
     */
    val selectOrders: List<String>
        get() {
            val selectList = mDataList!!.filter {
                it.isChecked
            }

            return selectList.map { it.order_id!! }
        }

    /**
     * Sets every item's flag and redraws. Rebinding does not call checkItemCallback, because
     * getAbsView sets isChecked before it attaches the listener.
     */
    fun chooseAllItem(isCheck: Boolean) {
        mDataList!!.forEach {
            it.isChecked = isCheck
        }
        notifyDataSetChanged()
    }

    /**
     * Always inflates a fresh layout and ignores convertView, so no listener or state from a
     * recycled row can leak into this one.
     */
    override fun getAbsView(position: Int, convertView: View?, parent: ViewGroup): View {

        val view = inflater.inflate(R.layout.item_local_pic, parent, false)
        val holder = ViewHolder(view)

        val orderList: LocalOrderBean.OrderList = mDataList!!.get(position)
        // Assigned before the listener is attached, so binding a checked row does not fire
        // checkItemCallback.
        holder.mCheckBox.isChecked = orderList.isChecked
        // The lambda captures position, so toggling updates the item at that index in mDataList as
        // it is when the click happens.
        holder.mCheckBox.setOnCheckedChangeListener { _, isChecked ->
            mDataList!![position].isChecked = isChecked
            mListener.checkItemCallback()
        }

        // state 1 is a paid order, any other state is still awaiting payment
        val orderState = orderList.order_state
        when (orderState) {
            1 -> {
                holder.left.text = "保存电子照"
                holder.right.text = "去冲印"
                holder.state.text = "已付款"
                holder.state.setTextColor(Color.parseColor("#222222"))
            }
            // States other than 1 get the cancel-order and continue-payment labels and the
            // highlight colour.
            2-> {
                holder.left.text = "取消订单"
                holder.right.text = "继续支付"
                holder.state.text = "待付款"
                holder.state.setTextColor(Color.parseColor("#6E41FE"))
            }
            else->{
                holder.left.text = "取消订单"
                holder.right.text = "继续支付"
                holder.state.text = "待付款"
                holder.state.setTextColor(Color.parseColor("#6E41FE"))
            }
        }


        // Reads orderState captured at bind time, so a button keeps the behaviour matching the
        // labels shown.
        holder.left.setOnClickListener {
            if (orderState==1){
                MobclickAgent.onEvent(mContext, CountClick.myphoto_save.key)
                val orderId = orderList.order_id!!
                val specId = orderList.spec_id
                val specName = orderList.spec_name!!
                val orderIdPrint = orderList.order_id_print!!
                val serialNumber = orderList.serial_number!!
                val urlOrigin = orderList.url_print!!
                val printType = orderList.back_number
                val isPrint = orderList.is_print
                // The composing URL passed here is url_print, and back_number is forwarded as the
                // print type.
                launchExtractActivity(orderId, specId, specName, orderIdPrint, serialNumber, urlOrigin,printType, isPrint)
            } else {
                cancelDialog(position)
            }
        }
        holder.right.setOnClickListener {
            if (orderState==1){
                // An is_print of 0 blocks composing with a toast; any other value proceeds.
                if (orderList.is_print == 0){
                    LogUtil.ToastUtil.showToast("订单不支持冲印")
                } else {
                    MobclickAgent.onEvent(mContext, CountClick.myphoto_print.key)
                    val specName = orderList.spec_name!!
                    val orderId = orderList.order_id_print!!
                    val serialNumber = orderList.serial_number!!
                    val urlComposition = orderList.url_print!!
                    val urlOrigin = orderList.order_id!!
                    val printType = orderList.back_number
                    // The local names do not match what they hold: orderId carries order_id_print
                    // and urlOrigin carries order_id, and they land in the order_id_print and
                    // order_id extras.
                    launchComposingActivity(specName, orderId, urlOrigin, serialNumber, urlComposition, printType)
                }
            } else {
                // Each `!!` throws if the field is null, and launchPaymentActivity then parses fee
                // as a Float.
                val fee = orderList.fee!!
                val orderId = orderList.order_id!!
                val serialNumber = orderList.serial_number!!
                val backupNumber = orderList.back_number
                val specId = orderList.spec_id
                val orderIdPrint = orderList.order_id_print!!
                val urlOrigin = orderList.url!!
                // Unlike the paid paths, this passes url, not url_print.
                launchPaymentActivity(fee, orderId, serialNumber, backupNumber, specId, orderIdPrint, urlOrigin)
            }
        }



        val name = orderList.spec_name
        holder.name.text = name

        val number = String.format("证件照编号：%s", orderList.serial_number)
        holder.order_id.text = number

        // A null or empty create_time hides the date line.
        if (TextUtils.isEmpty(orderList.create_time)) {
            holder.data.visibility = View.GONE
        } else {
            holder.data.visibility = View.VISIBLE
            // create_time is given in seconds
            val datetime = Date(orderList.create_time.toLong() * 1000)
            val date = String.format("提取截止日期：%s", dateFormat.format(datetime))
            holder.data.text = date
        }


        // DiskCacheStrategy.ALL keeps both the downloaded source and the resized result on disk.
        Glide.with(mContext)
                .load("http://api.service-host.example/" + orderList.url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.drawView)
        return view
    }


    /**
     * Dismissing through cancel() takes no action; only commit() reaches the server.
     */
    private fun cancelDialog(position: Int) {
        DeleteTipDialog.newInstance().apply {
            setClickListener(object : DeleteTipDialog.CustomDialogListener {
                override fun cancel() {

                }

                override fun commit() {
                    val orderId = mDataList!![position].order_id
                    // On success, the id is first removed from the persisted order list, then the
                    // row is removed, so the saved ids and the shown list stay in step.
                    HttpFactory.cancelPayment(orderId!!, Consumer {
                        spTool.localOrders.toMutableList().let {  orderIds ->
                            orderIds.remove(orderId)
                            spTool.saveLocalOrders(orderIds.toList())
                            // Replaces mDataList with a copy minus the row instead of editing it
                            // in place, then redraws so every remaining row rebinds with its new
                            // position.
                            mDataList = mDataList!!.toMutableList().apply {
                                removeAt(position)
                            }.toList()
                            notifyDataSetChanged()
                        }
                    }, Consumer {
                        // On failure, the list and stored ids are left unchanged.
                        LogUtil.ToastUtil.showToast("订单删除失败，请稍后再试")
                    })
                }
            })
            show((mContext as FragmentActivity).supportFragmentManager, "deleteDialog")
        }
    }

    /**
     * Called each time a single row's checkbox changes, so the host can recount through
     * selectOrders.
     */
    interface OnCheckAllItemListener {
        fun checkItemCallback()
    }

    private fun launchPaymentActivity(fee: String, order_id: String, serial_number: String, backNumber: Int, spec_id: Int, orderIdPrint: String, url: String) {
        val intent = Intent(mContext, PaymentActivity::class.java)
        // toFloat throws NumberFormatException for non-numeric fees such as an empty string.
        intent.putExtra("fee", fee.toFloat())
        intent.putExtra("order_id", order_id)
        intent.putExtra("serial_number", serial_number)
        intent.putExtra("back_number", backNumber)
        intent.putExtra("spec_id", spec_id.toString())
        intent.putExtra("order_id_print", orderIdPrint)
        // The "from" value "local" tells PaymentActivity this order came from the local list.
        intent.putExtra("from", "local")
        intent.putExtra("url", url)
        mContext.startActivity(intent)
    }

    /**
     * spec_id is sent as a String, matching launchPaymentActivity, while is_print and back_number
     * stay Int extras.
     */
    private fun launchExtractActivity(order_id: String, spec_id: Int, specName: String, orderIdPrint: String, serialNumber: String,composingUrl: String, backNumber: Int, isPrint: Int) {
        val intent = Intent(mContext, ExtractPicActivity::class.java)
        intent.putExtra("order_id", order_id)
        intent.putExtra("spec_id", spec_id.toString())
        intent.putExtra("page", "local")
        intent.putExtra("is_print", isPrint)
        intent.putExtra("spec_name", specName)
        intent.putExtra("order_id_print", orderIdPrint)
        intent.putExtra("serial_number", serialNumber)
        intent.putExtra("composingUrl", composingUrl)
        intent.putExtra("back_number", backNumber)
        mContext.startActivity(intent)
    }

    /**
     * The parameter order puts orderIdPrint before orderId, so callers must pass them in that
     * order.
     */
    private fun launchComposingActivity(specName: String, orderIdPrint: String, orderId: String, serialNumber: String, composingUrl: String, backNumber: Int) {
        val intent = Intent(mContext, ComposingActivity::class.java)
        intent.putExtra("spec_name", specName)
        intent.putExtra("order_id_print", orderIdPrint)
        intent.putExtra("order_id", orderId)
        intent.putExtra("serial_number", serialNumber)
        intent.putExtra("composingUrl", composingUrl)
        intent.putExtra("back_number", backNumber)
        mContext.startActivity(intent)
    }
}
