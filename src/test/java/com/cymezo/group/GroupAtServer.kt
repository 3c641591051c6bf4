package com.cymezo.group

import com.cymezo.group.network.HttpRepository
import com.cymezo.group.network.bean.CustomParamsSpec
import com.cymezo.group.network.bean.RequestCreateCommunityBean
import com.cymezo.group.network.bean.RequestJoinCommunityOrModifyInfoBean
import com.cymezo.group.network.bean.UserInfo
import com.cymezo.institute.Backend
import com.cymezo.institute.http.HttpServiceProvider
import com.cymezo.institute.model.bean.apiV2.SpecColorBean
import com.cymezo.institute.util.toRequestJson
import kotlinx.coroutines.runBlocking
import okhttp3.RequestBody.Companion.toRequestBody

/** What others did at the server before a test: an organiser's group, a member's uploaded photo (through the app's own repository). */
object GroupAtServer {
    class Group(val id: Int, val shareCode: String)

    fun create(name: String): Group = runBlocking {
        Backend.server
        val repo = HttpRepository.getInstance()
        val bean = RequestCreateCommunityBean().apply {
            organization_name = name
            count = 30
            deadline = System.currentTimeMillis() / 1000 + 7 * 24 * 3600
            info_key = listOf("姓名")
            custom_params = CustomParamsSpec().apply {
                spec_name = "一寸"; custom_size = listOf(295, 413); mm_size = listOf(25, 35); photo_format = "jpg"
                background_color = listOf(SpecColorBean(0xFFFFFFFF.toInt(), 0xFFFFFFFF.toInt(), 0))
            }
        }
        val id = repo.createCommunity(bean.toRequestJson()).result!!.organization_id
        Group(id, repo.viewListOfCommunity().result!!.first { it.organization_id == id }.share_code)
    }

    /** Joins [group] as "姓名：[name]" with a photo uploaded the way the app uploads; gives the member id. */
    fun joinWithPhoto(group: Group, name: String, photo: ByteArray): Int = runBlocking {
        val repo = HttpRepository.getInstance()
        val up = repo.requestUploadAddress()
        HttpServiceProvider.oss().uploadImage(up.url, photo.toRequestBody()).blockingFirst()
        repo.shareCode2JoinCommunityOrModifyInformation(group.shareCode, RequestJoinCommunityOrModifyInfoBean().apply {
            image_key = up.key
            user_info.add(UserInfo().apply { key = "姓名"; value = name })
        }.toRequestJson()).member_id
    }

    /** The row of [list] whose shown texts contain [text] (scrolled into view), or null. */
    fun rowWith(list: androidx.recyclerview.widget.RecyclerView, text: String): android.view.View? {
        for (i in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(i)
            com.cymezo.institute.Screens.settle(100)
            val row = list.findViewHolderForAdapterPosition(i)?.itemView ?: continue
            if (com.cymezo.institute.Screens.texts(row).any { it.contains(text) }) return row
        }
        return null
    }
}
