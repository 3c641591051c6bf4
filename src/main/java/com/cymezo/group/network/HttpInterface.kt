/*
 * Declares the HTTP endpoints as a Retrofit service. Each method only describes a request and
 * returns a Call, which sends nothing until it is executed or enqueued. Relative paths resolve
 * against the base URL of the Retrofit instance that builds the implementation. upOSS instead
 * takes a whole address through @Url, so it can PUT a body to any absolute location, such as an
 * upload address obtained from upOriginOSS. Request bodies arrive as RequestBody objects, so the
 * caller chooses content type and encoding. Responses become the bean types through that
 * instance's converter, except in upOSS, which returns the raw ResponseBody.
 */
package com.cymezo.group.network

import com.cymezo.group.network.bean.ResponseCreateCommunityBean
import com.cymezo.group.network.bean.ResponseJoinCommunityOrModifyInfoBean
import com.cymezo.group.network.bean.ResponseViewCommunityDetailsBean
import com.cymezo.group.network.bean.ResponseViewCommunityPhotoDetailsBean
import com.cymezo.group.network.bean.ResponseViewGroupPicturesIUploadedBean
import com.cymezo.group.network.bean.ResponseViewListOfCommunityBean
import com.cymezo.group.network.bean.ResponseViewListOfGroupsIJoinedBean
import com.cymezo.group.network.bean.ResponseWechatLoginBean
import com.cymezo.institute.model.bean.apiV2.BackColorBean
import com.cymezo.institute.model.bean.apiV2.BaseCode
import com.cymezo.institute.model.bean.apiV2.SearchSpecKeyBean
import com.cymezo.institute.model.bean.apiV2.UpOriginalBean

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface HttpInterface {

    /** 微信登录 */
    @POST("OAuth2/wechat")
    fun wechatLogin(@Body requestBody: RequestBody): Call<ResponseWechatLoginBean>


    /** 后台颜色列表 */
    @GET("background_color")
    fun getBackColor(): Call<BackColorBean>

    /** 规格搜索列表 */
    @GET("specs/{keyword}")
    fun searchSpecs(@Path("keyword") keyword:String): Call<SearchSpecKeyBean>


    /** 创建社区*/
    @POST("OAuth2/organization")
    fun createCommunity(@Body requestBody: RequestBody): Call<ResponseCreateCommunityBean>


    /** 验证社区名称是否重复*/
    @GET("OAuth2/organization/name/check")
    fun verifyTheCommunityName(@Query("organization_name") organization_name:String): Call<BaseCode>

    /** 加入社区或修改社区成员信息*/
    @POST("OAuth2/organization/share_code/{shareCode}/members")
    fun shareCode2JoinCommunityOrModifyInformation(@Path("shareCode") shareCode:String,@Body requestBody: RequestBody): Call<ResponseJoinCommunityOrModifyInfoBean>

    /** 修改成员信息 */
    @PATCH("OAuth2/organization/members/{memberId}")
    fun modifyMemberInformation(@Path("memberId") memberId:Int,@Body requestBody: RequestBody): Call<BaseCode>



    /** 获取原图OSS上传地址 */
    @GET("original_oss_url")
    fun upOriginOSS(): Call<UpOriginalBean>

    /** OSS */
    @PUT
    fun upOSS(@Url url: String, @Body requestBody: RequestBody): Call<ResponseBody>


    /** 查看社区列表*/
    @GET("OAuth2/organization")
    fun viewListOfCommunity(): Call<ResponseViewListOfCommunityBean>

    /** 查看我加入的社区列表 */
    @GET("OAuth2/organization/members")
    fun viewListOfGroupsIJoined():Call<ResponseViewListOfGroupsIJoinedBean>

    /** 浏览社区详情 */
    @GET("OAuth2/organization/share/{shareCode}")
    fun viewCommunityDetails(@Path("shareCode") shareCode:String): Call<ResponseViewCommunityDetailsBean>

    /** 获取社区相片详情 */
    @GET("OAuth2/organization/organization_id/{communityID}/photos")
    fun viewCommunityPhotoDetails(@Path("communityID") communityID:Int): Call<ResponseViewCommunityPhotoDetailsBean>

    /** 发送社区相片到邮箱 */
    @POST("OAuth2/organization/organization_id/{communityID}/email")
    fun sentCommunityPictureToMailbox(@Path("communityID") communityID:Int,@Body requestBody: RequestBody): Call<BaseCode>

    /** 修改社区信息 */
    @PATCH("OAuth2/organization/organization_id/{communityID}")
    fun modifyCommunityInformation(@Path("communityID") communityID:Int, @Body requestBody: RequestBody): Call<BaseCode>


    /** 查看上传照片 */
    @GET("OAuth2/organization_record/member_id/{member_id}")
    fun viewGroupPicturesIUploaded(@Path ("member_id") memberId:Int): Call<ResponseViewGroupPicturesIUploadedBean>

}
