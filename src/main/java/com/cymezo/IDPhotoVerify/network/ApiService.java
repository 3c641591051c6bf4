/*
 * Declares the backend endpoints as a Retrofit interface whose methods each return a Call that the
 * caller executes or enqueues. Ids and search words fill {…} path segments. JSON endpoints take a
 * ready RequestBody, and the form-encoded pay calls send their map as form fields. Order calls and
 * print_order calls form two parallel families, each with new and continue variants for both pay
 * channels.
 */
package com.cymezo.IDPhotoVerify.network;

import com.cymezo.IDPhotoVerify.model.OrderDetail;
import com.cymezo.IDPhotoVerify.model.bean.CheckResultBean;
import com.cymezo.IDPhotoVerify.model.bean.CommentBean;
import com.cymezo.IDPhotoVerify.model.bean.ComposingBean;
import com.cymezo.IDPhotoVerify.model.bean.FinalPicBean;
import com.cymezo.IDPhotoVerify.model.bean.GenerateExtractCodeBean;
import com.cymezo.IDPhotoVerify.model.bean.LocalOrderBean;
import com.cymezo.IDPhotoVerify.model.bean.LocalOrderComposingBean;
import com.cymezo.IDPhotoVerify.model.bean.PayBean;
import com.cymezo.IDPhotoVerify.model.bean.PhoneNumber;
import com.cymezo.IDPhotoVerify.model.bean.PromotionBean;
import com.cymezo.IDPhotoVerify.model.bean.SignSpecBean;
import com.cymezo.IDPhotoVerify.model.bean.SpecBean;
import com.cymezo.IDPhotoVerify.model.bean.UploadResultBean;
import com.cymezo.IDPhotoVerify.model.bean.WxPayBean;
import com.cymezo.IDPhotoVerify.model.bean.base.BaseBean;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The backend calls of the Java screens (the same endpoints as http.HttpService, as Calls).
 * JSON bodies are sent as the screens build them; order and spec ids go in the path.
 */
public interface ApiService {

    /**
     * Takes no arguments; the answer carries the service phone number.
     */
    @GET("phone_number")
    Call<PhoneNumber> getPhoneNumber();

    /**
     * Retrofit percent-encodes the keyword before placing it in the path, so spaces and non-ASCII
     * characters are allowed.
     */
    @GET("specs/{keyword}")
    Call<SpecBean> searchSpec(@Path("keyword") String keyword);

    /**
     * Returns a single Spec in SignSpecBean.result.
     */
    @GET("spec/{id}")
    Call<SignSpecBean> getSignSpec(@Path("id") String specId);

    /** {spec_id, file (Base64)} */
    @POST("check")
    Call<CheckResultBean> check(@Body RequestBody body);

    /** {spec_id, file (Base64)} */
    @POST("check")
    Call<CheckResultBean> checkPhoto(@Body RequestBody body);

    /** {spec_id, file (Base64), version_number}; 503 when no face is found */
    @POST("upload")
    Call<UploadResultBean> uploadPhoto(@Body RequestBody body);

    /** {spec_id, file (Base64)} */
    @POST("make_photo")
    Call<UploadResultBean> makePhoto(@Body RequestBody body);

    /**
     * The code goes in the path, and the answer's price is in cents.
     */
    @GET("promotion/{code}")
    Call<PromotionBean> getPromotion(@Path("code") String code);

    /**
     * A plain GET with no parameters.
     */
    @GET("comment_control")
    Call<CommentBean> getCommentControl();

    /** {order_id, promotion_code, back_number} */
    @POST("extract_code")
    Call<GenerateExtractCodeBean> generateExtractCode(@Body RequestBody body);

    @FormUrlEncoded
    @POST("order/{id}/alipay")
    Call<PayBean> payment(@Path("id") String orderId, @FieldMap Map<String, String> params);

    /**
     * Same form call and PayBean answer as payment, on the alipay_continue path.
     */
    @FormUrlEncoded
    @POST("order/{id}/alipay_continue")
    Call<PayBean> localPayment(@Path("id") String orderId, @FieldMap Map<String, String> params);

    /**
     * Returns WxPayBean, whose PayString holds the fields a WeChat pay request needs.
     */
    @FormUrlEncoded
    @POST("order/{id}/wechatpay")
    Call<WxPayBean> wechatPayment(@Path("id") String orderId, @FieldMap Map<String, String> params);

    /**
     * Same form call and WxPayBean answer as wechatPayment, on the wechatpay_continue path.
     */
    @FormUrlEncoded
    @POST("order/{id}/wechatpay_continue")
    Call<WxPayBean> localWechatPayment(@Path("id") String orderId, @FieldMap Map<String, String> params);

    /** Asks whether the order (e-photo or print) is paid; code "200" when it is. */
    @FormUrlEncoded
    @POST("order/{id}/confirm")
    Call<BaseBean> confirmPayment(@Path("id") String orderId, @Field("channel") String channel);

    /**
     * The version is sent as ?version_number=…; Retrofit leaves the parameter out when it is null.
     */
    @GET("final_pic/{id}")
    Call<FinalPicBean> getFinalPic(@Path("id") String orderId, @Query("version_number") String version);

    @GET
    Call<ResponseBody> download(@Url String url);

    /** {order_list: [order ids]} */
    @POST("my_orders")
    Call<LocalOrderBean> getLocalOrders(@Body RequestBody body);

    /** {order_list: [print order ids], version_number} */
    @POST("my_print_orders")
    Call<LocalOrderComposingBean> getLocalComposingOrders(@Body RequestBody body);

    /** {order_list: [print order ids]} */
    @POST("print_orders/delete")
    Call<BaseBean> deleteOrders(@Body RequestBody body);

    /** {order_id (print order), consignee_name, consignee_phone, consignee_addr} */
    @POST("print_order/address")
    Call<ComposingBean> postComposingAddress(@Body RequestBody body);

    /**
     * The id here is a print order id, not an e-photo order id.
     */
    @GET("print_order/{id}")
    Call<OrderDetail> getOrderDetail(@Path("id") String orderIdPrint);

    /**
     * The four calls from here mirror the order pay calls, but take a print order id.
     */
    @FormUrlEncoded
    @POST("print_order/{id}/alipay")
    Call<PayBean> createAlipayOrder(@Path("id") String printOrderId, @FieldMap Map<String, String> params);

    /**
     * This is the continue variant for Alipay on a print order.
     */
    @FormUrlEncoded
    @POST("print_order/{id}/alipay_continue")
    Call<PayBean> createLocalAlipayOrder(@Path("id") String printOrderId, @FieldMap Map<String, String> params);

    /**
     * This is the WeChat variant, answering with the same WxPayBean.
     */
    @FormUrlEncoded
    @POST("print_order/{id}/wechatpay")
    Call<WxPayBean> createWechatOrder(@Path("id") String printOrderId, @FieldMap Map<String, String> params);

    /**
     * This is the continue variant for WeChat on a print order.
     */
    @FormUrlEncoded
    @POST("print_order/{id}/wechatpay_continue")
    Call<WxPayBean> createLocalWechatOrder(@Path("id") String printOrderId, @FieldMap Map<String, String> params);

    /** After a print order is paid: hands out its e-photo order. */
    @GET("order/{id}/fetch")
    Call<ResponseBody> fetchOrder(@Path("id") String orderId);
}
