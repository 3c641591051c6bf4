/*
 * Shows three kinds of row, chosen by position: an order row per InfoOrderEle, then one footer, or
 * a single empty row when orders is empty. onCreateViewHolder inflates by view type and
 * onBindViewHolder dispatches on the holder class. Each tap goes to the optional onOrderClick with
 * the row's adapter position, or with the bound order for saving. Rows are read straight from
 * orders, so the caller edits that list and then notifies.
 */
package com.cymezo.institute.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cymezo.institute.R
import com.cymezo.institute.model.bean.apiV2.InfoOrderEle
import com.cymezo.institute.util.setOrderPrice
import com.cymezo.institute.util.stampToDate

/**
 * The e-photo order list: one row per order (photo, spec, time, price, paid state; delete, and save
 * once paid), then a footer with the print order list. With no orders, one row offers taking a
 * photo. What the user taps goes to onOrderClick.
 */
class AdapterEleOrder(private val context: Context, private val orders: ArrayList<InfoOrderEle>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Order rows come first, so the Int positions passed here are also indexes into orders.
     */
    interface OnOrderClick {
        fun takePhoto()
        fun goPrintList()
        fun onItemClick(i: Int)
        fun onDeleteClick(i: Int)
        fun savePhoto(orderInfo: InfoOrderEle)
    }

    var onOrderClick: OnOrderClick? = null

    private val inflater = LayoutInflater.from(context)

    private class OrderHolder(view: View) : RecyclerView.ViewHolder(view) {
        val photo: ImageView = view.findViewById(R.id.ele_order_photo)
        val name: TextView = view.findViewById(R.id.ele_order_name)
        val time: TextView = view.findViewById(R.id.ele_order_time)
        val price: TextView = view.findViewById(R.id.ele_order_price)
        val state: TextView = view.findViewById(R.id.ele_order_state)
        val delete: Button = view.findViewById(R.id.ele_order_delete)
        val save: Button = view.findViewById(R.id.ele_order_save)
    }

    private class FooterHolder(view: View) : RecyclerView.ViewHolder(view) {
        val printList: Button = view.findViewById(R.id.ele_order_print_list)
    }

    private class EmptyHolder(view: View) : RecyclerView.ViewHolder(view) {
        val takePhoto: Button = view.findViewById(R.id.ele_order_take_photo)
    }

    /**
     * Example: 3 orders give 4 rows (0–2 are orders and 3 is the footer); no orders give 1 row,
     * the empty one, with no footer.
     */
    override fun getItemCount(): Int = if (orders.isEmpty()) 1 else orders.size + 1

    /**
     * The empty check comes first, so position 0 of an empty list is never taken as an order or a
     * footer.
     */
    override fun getItemViewType(position: Int): Int = when {
        orders.isEmpty() -> TYPE_EMPTY
        position < orders.size -> TYPE_ORDER
        else -> TYPE_FOOTER
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        TYPE_EMPTY -> EmptyHolder(inflater.inflate(R.layout.item_ele_order_empty, parent, false))
        TYPE_FOOTER -> FooterHolder(inflater.inflate(R.layout.item_ele_order_footer, parent, false))
        else -> OrderHolder(inflater.inflate(R.layout.item_ele_order, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is EmptyHolder -> holder.takePhoto.setOnClickListener { onOrderClick?.takePhoto() }
            is FooterHolder -> {
                holder.printList.setOnClickListener { onOrderClick?.goPrintList() }
                // Tapping the footer itself reports position orders.size, one past the last order
                // index.
                holder.itemView.setOnClickListener { onOrderClick?.onItemClick(holder.adapterPosition) }
            }
            is OrderHolder -> bindOrder(holder, orders[position])
        }
    }

    private fun bindOrder(holder: OrderHolder, order: InfoOrderEle) {
        // Only the first picture is shown; an order with no pictures passes null through
        // firstOrNull instead of throwing.
        Glide.with(context).load(order.url.firstOrNull()).into(holder.photo)
        // More than one url means several backgrounds, hence the suffix; a null spec_name becomes
        // an empty string in both branches.
        holder.name.text = if (order.url.size > 1) "${order.spec_name ?: ""} (多背景)" else order.spec_name ?: ""
        holder.time.text = stampToDate(order.create_time)
        holder.price.setOrderPrice(order.fee)
        // Both branches set the text, the colour and the save button's visibility, since recycled
        // rows keep earlier values.
        if (order.order_state) {
            holder.state.text = "已支付"
            holder.state.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            holder.save.visibility = View.VISIBLE
        } else {
            holder.state.text = "待支付"
            holder.state.setTextColor(ContextCompat.getColor(context, R.color.text_red))
            holder.save.visibility = View.GONE
        }
        // adapterPosition is read at tap time rather than captured at bind time, so it stays right
        // after rows above are removed; save captures the order object instead.
        holder.itemView.setOnClickListener { onOrderClick?.onItemClick(holder.adapterPosition) }
        holder.delete.setOnClickListener { onOrderClick?.onDeleteClick(holder.adapterPosition) }
        holder.save.setOnClickListener { onOrderClick?.savePhoto(order) }
    }

    companion object {
        private const val TYPE_ORDER = 0
        private const val TYPE_FOOTER = 1
        private const val TYPE_EMPTY = 2
    }
}
