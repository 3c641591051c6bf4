/*
 * Binds each joined-community record to one row of a recycled list, filling in its text, image,
 * share code, quota and deadline, and setting a status badge and action buttons from the record's
 * organization_state. Row taps and button taps are passed to an optional
 * AdapterCommunityListClickListener as the row position plus an action code. Until a listener is
 * set, taps are dropped.
 */
package com.cymezo.group.uiComponent.adapter

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.cymezo.group.network.bean.CommunityInfoBean
import com.cymezo.institute.R
import com.cymezo.institute.util.onClickListener
import com.cymezo.institute.view.adapter.baseAdapter.BaseRecyclerAdapter
import com.cymezo.institute.view.adapter.baseAdapter.BaseViewHolder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class JoinedListAdapter(
    private val context: Context,
    data: List<CommunityInfoBean>
) : BaseRecyclerAdapter<CommunityInfoBean>(context, R.layout.item_joined_community, data) {

    /**
     * Stays null until setAdapterCommunityListClickListener is called. Every tap handler reads it
     * through a safe call, so taps before then do nothing.
     */
    private var adapterCommunityListClickListener: AdapterCommunityList.AdapterCommunityListClickListener? = null

    fun setAdapterCommunityListClickListener(
        adapterCommunityListClickListener: AdapterCommunityList.AdapterCommunityListClickListener
    ) {
        this.adapterCommunityListClickListener = adapterCommunityListClickListener
    }

    /**
     * Runs for each bound row. The click lambdas capture the position passed to this call, not the
     * item itself.
     */
    override fun convert(holder: BaseViewHolder, position: Int, item: CommunityInfoBean, listSize: Int) {
        with(holder.itemView) {
            findViewById<TextView>(R.id.tvMemberInfo).text = item.member_info ?: ""
            // The image is loaded only when url is non-null and not blank. Otherwise ivPhoto is
            // left as it is.
            item.url?.takeIf { it.isNotBlank() }?.run {
                Glide.with(this@JoinedListAdapter.context).load(item.url)
                    .into(findViewById<ImageView>(R.id.ivPhoto))
            }
            findViewById<TextView>(R.id.tvGroupName).text =
                "所属团体：" + item.organization_name
            findViewById<TextView>(R.id.group_spec_name).text =
                String.format("规格：%s", item.custom_params!!.spec_name)
            findViewById<TextView>(R.id.group_name_serial_number).text =
                String.format("分享码：%s", item.share_code)
            findViewById<TextView>(R.id.group_name_number).text =
                String.format("%d/%d", item.quota_used, item.count)
            // end_time is treated as seconds and scaled to the milliseconds that Date expects. The
            // 1000L makes the product a Long, so large second counts cannot overflow Int. For
            // example, 60 becomes 60000 ms.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
            findViewById<TextView>(R.id.deadline_time).text =
                String.format("截止日期：%s", dateFormat.format(Date(item.end_time * 1000L)))
            // The copy view and button_2 report the same action code 0, so the listener cannot
            // tell which of the two was tapped.
            findViewById<TextView>(R.id.copy).onClickListener {
                adapterCommunityListClickListener?.button(position, 0)
            }
            findViewById<ConstraintLayout>(R.id.item_parent).onClickListener {
                adapterCommunityListClickListener?.item(position)
            }
            findViewById<Button>(R.id.button_2).onClickListener {
                adapterCommunityListClickListener?.button(position, 0)
            }
            // 0: ended, 1: under review, 2: reviewed, 3: rejected
            when (item.organization_state) {
                // State 0 hides both action buttons. States 1 and 2 differ only in badge text and
                // both report code 2. State 3 reports code 3. Any other value leaves the badge and
                // buttons exactly as an earlier binding set them.
                0 -> {
                    findViewById<TextView>(R.id.status).apply {
                        setBackgroundResource(R.drawable.group_gray_color_subscript)
                        text = "已结束"
                    }
                    findViewById<Button>(R.id.button_1).visibility = View.GONE
                    findViewById<Button>(R.id.button_2).visibility = View.GONE
                }
                1 -> {
                    findViewById<TextView>(R.id.status).apply {
                        setBackgroundResource(R.drawable.group_primary_color_subscript)
                        text = "审核中"
                    }
                    // Both buttons are made visible again here because a recycled row may have
                    // been hidden by a state-0 binding.
                    findViewById<Button>(R.id.button_2).visibility = View.VISIBLE
                    findViewById<Button>(R.id.button_1).apply {
                        visibility = View.VISIBLE
                        text = "修改信息"
                        // This handler replaces any button_1 handler left from a previous binding
                        // of this row, so each state's code takes effect.
                        onClickListener {
                            adapterCommunityListClickListener?.button(position, 2)
                        }
                    }
                }
                2 -> {
                    findViewById<TextView>(R.id.status).apply {
                        setBackgroundResource(R.drawable.group_primary_color_subscript)
                        text = "已审核"
                    }
                    findViewById<Button>(R.id.button_2).visibility = View.VISIBLE
                    findViewById<Button>(R.id.button_1).apply {
                        visibility = View.VISIBLE
                        text = "修改信息"
                        onClickListener {
                            adapterCommunityListClickListener?.button(position, 2)
                        }
                    }
                }
                // Rejected records use a different badge drawable and label button_1 for
                // resubmission. Its tap reports code 3 instead of 2.
                3 -> {
                    findViewById<TextView>(R.id.status).apply {
                        setBackgroundResource(R.drawable.group_auxiliary_color_subscript)
                        text = "被打回"
                    }
                    findViewById<Button>(R.id.button_2).visibility = View.VISIBLE
                    findViewById<Button>(R.id.button_1).apply {
                        visibility = View.VISIBLE
                        text = "重新提交"
                        onClickListener {
                            adapterCommunityListClickListener?.button(position, 3)
                        }
                    }
                }
                else -> Unit
            }
        }
    }
}
