/*
 * Binds one CommunityInfoBean per row of item_community_list through BaseRecyclerAdapter.convert:
 * name, spec, share code, collected count, deadline and a state badge. The same layout serves both
 * lists; isCreated picks which buttons show and which index each reports. Row taps and buttons all
 * go to one optional listener, set after construction and read at tap time.
 */
package com.cymezo.group.uiComponent.adapter

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.cymezo.group.network.bean.CommunityInfoBean
import com.cymezo.institute.R
import com.cymezo.institute.util.onClickListener
import com.cymezo.institute.view.adapter.baseAdapter.BaseRecyclerAdapter
import com.cymezo.institute.view.adapter.baseAdapter.BaseViewHolder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Rows of the groups I created (isCreated: share 0, save photos 1, delete 4) or joined (share 0,
 * modify my items 2, re-upload a returned photo 3). The listener gets the row and the button index.
 */
class AdapterCommunityList(
    context: Context,
    data: List<CommunityInfoBean>,
    private val isCreated: Boolean = true
) : BaseRecyclerAdapter<CommunityInfoBean>(context, R.layout.item_community_list, data) {

    /**
     * Null until set; clicks before that do nothing.
     */
    private var adapterCommunityListClickListener: AdapterCommunityListClickListener? = null

    interface AdapterCommunityListClickListener {
        fun item(position: Int)
        fun button(position: Int, index: Int)
    }

    fun setAdapterCommunityListClickListener(adapterCommunityListClickListener: AdapterCommunityListClickListener) {
        this.adapterCommunityListClickListener = adapterCommunityListClickListener
    }

    /**
     * The listener gets this bind-time position, not the holder's current one.
     */
    override fun convert(holder: BaseViewHolder, position: Int, item: CommunityInfoBean, listSize: Int) {
        with(holder.itemView) {
            findViewById<TextView>(R.id.tvGroupName).text = item.organization_name
            findViewById<TextView>(R.id.group_spec_name).text =
                String.format("规格：%s", item.custom_params?.spec_name ?: "")
            findViewById<TextView>(R.id.group_name_serial_number).text =
                String.format("分享码：%s", item.share_code)
            findViewById<TextView>(R.id.group_name_number).text =
                String.format("已收：%d/%d", item.quota_used, item.count)
            // end_time is in seconds, so it is multiplied by 1000 for Date; e.g. 90 becomes 90000
            // ms. SimpleDateFormat formats in the device's default time zone.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
            findViewById<TextView>(R.id.deadline_time).text =
                String.format("截止日期：%s", dateFormat.format(Date(item.end_time * 1000L)))
            // State 0 shows ended, 3 returned, any other value the in-progress badge, whose text
            // differs for created and joined groups.
            findViewById<TextView>(R.id.status).apply {
                if (item.organization_state == 0) {
                    setBackgroundResource(R.drawable.group_gray_color_subscript)
                    text = "已结束"
                } else if (item.organization_state == 3) {
                    setBackgroundResource(R.drawable.group_auxiliary_color_subscript)
                    text = "被打回"
                } else {
                    setBackgroundResource(R.drawable.group_primary_color_subscript)
                    text = if (isCreated) "收取中" else "审核中"
                }
            }
            findViewById<View>(R.id.item_parent).onClickListener {
                adapterCommunityListClickListener?.item(position)
            }
            findViewById<Button>(R.id.button_2).onClickListener {
                adapterCommunityListClickListener?.button(position, 0)
            }
            val first = findViewById<Button>(R.id.button_1)
            val delete = findViewById<Button>(R.id.button_delete)
            // isCreated is fixed for the adapter, so every row takes the same branch; the delete
            // button's visibility is still set in both, since rows are reused.
            if (isCreated) {
                delete.visibility = View.VISIBLE
                delete.onClickListener { adapterCommunityListClickListener?.button(position, 4) }
                first.text = "存照"
                first.onClickListener { adapterCommunityListClickListener?.button(position, 1) }
            } else {
                delete.visibility = View.GONE
                // A returned photo reports 3 to re-upload, any other state 2 to modify items; e.g.
                // state 1 shows 修改信息 and sends 2.
                val returned = item.organization_state == 3
                // An ended group hides this button, so neither 2 nor 3 can be sent for it.
                first.visibility = if (item.organization_state == 0) View.GONE else View.VISIBLE
                first.text = if (returned) "重新提交" else "修改信息"
                first.onClickListener {
                    adapterCommunityListClickListener?.button(position, if (returned) 3 else 2)
                }
            }
        }
    }
}
