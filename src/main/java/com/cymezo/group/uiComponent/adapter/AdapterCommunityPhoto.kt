/*
 * Binds each community photo entry to a list row: it shows a review-state badge, loads the photo
 * and sets the member text. State 1 hides the static badge and shows the Lottie animation only for
 * entries created five hours ago or earlier. States 2 and 3 hide the animation and show the pass
 * or return image on the static badge, and any other state value changes neither badge view.
 */
package com.cymezo.group.uiComponent.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.cymezo.group.network.bean.CommunityPhotoDetailsBean
import com.cymezo.institute.R
import com.cymezo.institute.view.adapter.baseAdapter.BaseRecyclerAdapter
import com.cymezo.institute.view.adapter.baseAdapter.BaseViewHolder
import java.util.Calendar

class AdapterCommunityPhoto(context: Context,data: MutableList<CommunityPhotoDetailsBean>) : BaseRecyclerAdapter<CommunityPhotoDetailsBean>(context, R.layout.item_rv_community_photo, data) {
    override fun convert(holder: BaseViewHolder, position: Int, item: CommunityPhotoDetailsBean, listSize: Int) {
        when (item.state) {
            1 -> {
                holder.itemView.findViewById<ImageView>(R.id.tip_status).visibility = View.GONE
                val instance = Calendar.getInstance()
                //时间调到  为5小时以前，然后    create_time 与 instance.timeInMillis 比较
                instance.add(Calendar.HOUR_OF_DAY, -5)
                // create_time is compared as epoch milliseconds against now minus five hours; at
                // 15:00 the cutoff is 10:00, so an entry from 12:00 keeps the animation hidden
                // while one from 09:00 shows it. Because the test is strict, an entry created
                // exactly at 10:00 also shows it.
                if (item.create_time > instance.timeInMillis) {
                    holder.itemView.findViewById<LottieAnimationView>(R.id.lottie_tip_status).visibility = View.GONE
                } else {
                    holder.itemView.findViewById<LottieAnimationView>(R.id.lottie_tip_status).visibility = View.VISIBLE
                }
            }
            2 -> {   //已通过
                holder.itemView.findViewById<LottieAnimationView>(R.id.lottie_tip_status).visibility = View.GONE
                holder.itemView.findViewById<ImageView>(R.id.tip_status).apply {
                    visibility = View.VISIBLE
                    this.setImageResource(R.mipmap.tip_pass)
                }
            }
            3 -> {   //已退回
                holder.itemView.findViewById<LottieAnimationView>(R.id.lottie_tip_status).visibility = View.GONE
                holder.itemView.findViewById<ImageView>(R.id.tip_status).apply {
                    visibility = View.VISIBLE
                    this.setImageResource(R.mipmap.tip_return)
                }
            }
        }
        // With an empty url setImage is skipped, so the image view is left as it was.
        if (item.url.isNotEmpty())  //图片url
            holder.setImage(R.id.group_iv_detail, item.url)
        // The member text is set for every state, including states none of the branches above
        // handle.
        holder.itemView.findViewById<TextView>(R.id.group_tv_detail).text = item.member_info
    }
}
