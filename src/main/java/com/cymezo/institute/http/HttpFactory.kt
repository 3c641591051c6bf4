/*
 * Wraps the institute API's Observable endpoints. Every method passes its next and err consumers
 * to request, returns the Disposable, and keeps nothing. Most calls go through apiService(); only
 * providerOSS and uploadImage use the OSS client. An upload takes two steps in order: getOssToken
 * yields the target url, then uploadImage PUTs the bytes to it. The nested ApiClient (orders,
 * payment, banners, hot specs) and oApiClient (customer service) follow the same pattern. They
 * share endpoints with the top-level methods and with the separate top-level ApiClient object, so
 * Java callers must import the intended ApiClient.
 */
package com.cymezo.institute.http

import com.cymezo.institute.model.bean.apiV2.AdverBean
import com.cymezo.institute.model.bean.apiV2.AliPayBean
import com.cymezo.institute.model.bean.apiV2.AppSwitchBean
import com.cymezo.institute.model.bean.apiV2.BaseCode
import com.cymezo.institute.model.bean.apiV2.CheckBean
import com.cymezo.institute.model.bean.apiV2.ClothesBean
import com.cymezo.institute.model.bean.apiV2.ConfirmOrderBean
import com.cymezo.institute.model.bean.apiV2.CropBean
import com.cymezo.institute.model.bean.apiV2.CropSpecBean
import com.cymezo.institute.model.bean.apiV2.EleOrderListBean
import com.cymezo.institute.model.bean.apiV2.HotSpecBean
import com.cymezo.institute.model.bean.apiV2.LinkBean
import com.cymezo.institute.model.bean.apiV2.OrderInfoEleBean
import com.cymezo.institute.model.bean.apiV2.OrderStateBean
import com.cymezo.institute.model.bean.apiV2.PhoneNumberBean
import com.cymezo.institute.model.bean.apiV2.PlatformBean
import com.cymezo.institute.model.bean.apiV2.ProblemBean
import com.cymezo.institute.model.bean.apiV2.ReplaceBean
import com.cymezo.institute.model.bean.apiV2.SearchSpecIdBean
import com.cymezo.institute.model.bean.apiV2.SpecsGroupBean
import com.cymezo.institute.model.bean.apiV2.UpOriginalBean
import com.cymezo.institute.model.bean.apiV2.VersionBean
import com.cymezo.institute.model.bean.apiV2.WechatPayBean
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Rx wrappers of the institute API: each call runs on the io scheduler, answers on the main
 * thread and returns its Disposable.
 */
object HttpFactory {

    /**
     * A getter, so apiService() is called on each access.
     */
    private val api: HttpService
        get() = HttpServiceProvider.apiService()

    /** the API on the OSS client, for photo downloads by url */
    @JvmStatic
    val providerOSS: HttpService
        get() = HttpServiceProvider.oss()

    /** where to upload an original photo */
    @JvmStatic
    fun getOssToken(next: Consumer<UpOriginalBean>, err: Consumer<Throwable>): Disposable =
            api.ossToken().request(next, err)

    /** PUTs the bytes to an upload url from getOssToken */
    @JvmStatic
    fun uploadImage(url: String?, body: RequestBody, next: Consumer<Response<ResponseBody>>, err: Consumer<Throwable>): Disposable =
            providerOSS.uploadImage(url ?: "", body).request(next, err)

    /**
     * Posts the body to check_image; the answer is decoded as CheckBean.
     */
    @JvmStatic
    fun checkImage(body: RequestBody, next: Consumer<CheckBean>, err: Consumer<Throwable>): Disposable =
            api.checkImage(body).request(next, err)

    /**
     * Posts to feedback; the answer is decoded only as BaseCode.
     */
    @JvmStatic
    fun postFeedback(body: RequestBody, next: Consumer<BaseCode>, err: Consumer<Throwable>): Disposable =
            api.feedback(body).request(next, err)

    /**
     * The same app_switch request as the top-level ApiClient.appSwitch.
     */
    @JvmStatic
    fun getAppSwitch(next: Consumer<AppSwitchBean>, err: Consumer<Throwable>): Disposable =
            api.appSwitch().request(next, err)

    /**
     * Observable form of GET order/{order_id}; HttpService.queryOrderInfo is the suspend form of
     * the same request.
     */
    @JvmStatic
    fun getOrderInfo(orderId: String, next: Consumer<OrderInfoEleBean>, err: Consumer<Throwable>): Disposable =
            api.orderInfo(orderId).request(next, err)

    /**
     * Sends an HTTP DELETE to order/{order_id}; HttpFactory.ApiClient.deleteOrder makes the
     * identical request.
     */
    @JvmStatic
    fun deleteOrder(orderId: String, next: Consumer<BaseCode>, err: Consumer<Throwable>): Disposable =
            api.deleteOrder(orderId).request(next, err)

    /** a guide page link of the given kind */
    @JvmStatic
    fun raiders(type: String, next: Consumer<LinkBean>, err: Consumer<Throwable>): Disposable =
            api.link(type).request(next, err)

    /**
     * Fetches version; nothing here compares it with the installed app.
     */
    @JvmStatic
    fun checkVersion(next: Consumer<VersionBean>, err: Consumer<Throwable>): Disposable =
            api.version().request(next, err)

    /** the specs of the crop tool */
    @JvmStatic
    fun getCropSpec(next: Consumer<CropSpecBean>, err: Consumer<Throwable>): Disposable =
            api.cropSpec().request(next, err)

    /** order for cropping an uploaded photo (body: CropGenerateOrders) */
    @JvmStatic
    fun cropGenerateOrders(body: RequestBody, next: Consumer<CropBean>, err: Consumer<Throwable>): Disposable =
            api.cropGenerateOrders(body).request(next, err)

    /** the uploaded photo on every background colour (body: {key}) */
    @JvmStatic
    fun replaceBackground(body: RequestBody, next: Consumer<ReplaceBean>, err: Consumer<Throwable>): Disposable =
            api.replaceBackground(body).request(next, err)

    /** order for a replaced background (body: {key, back_number, multi_background}) */
    @JvmStatic
    fun replaceBackgroundOrder(body: RequestBody, next: Consumer<CropBean>, err: Consumer<Throwable>): Disposable =
            api.replaceBackgroundOrder(body).request(next, err)

    /**
     * The Int id becomes the path segment, so 12 gives spec/12.
     */
    @JvmStatic
    fun getSpecInfo(specId: Int, next: Consumer<SearchSpecIdBean>, err: Consumer<Throwable>): Disposable =
            api.searchSpecId(specId).request(next, err)

    /**
     * GET specs_group, with no parameters.
     */
    @JvmStatic
    fun getSpecsGroup(next: Consumer<SpecsGroupBean>, err: Consumer<Throwable>): Disposable =
            api.specsGroupInfo().request(next, err)

    /**
     * Decodes clothes as ClothesBean, while HttpService.fetchClothes reads the same path as
     * ClothesListBean.
     */
    @JvmStatic
    fun getClothes(next: Consumer<ClothesBean>, err: Consumer<Throwable>): Disposable =
            api.clothesList().request(next, err)

    /**
     * Orders, payment, banners and hot specs.
     */
    object ApiClient {
        // The same per-access getter as the outer object's.
        private val api: HttpService
            get() = HttpServiceProvider.apiService()

        /** print layout with consignee (from the print page) */
        @JvmStatic
        fun requestPlatformImage(body: RequestBody, next: Consumer<PlatformBean>, err: Consumer<Throwable>): Disposable =
                api.printImage(body).request(next, err)

        /** print layout of an order's photo */
        @JvmStatic
        fun getPlatform(body: RequestBody, next: Consumer<PlatformBean>, err: Consumer<Throwable>): Disposable =
                api.platformParams(body).request(next, err)

        // Posts to order/electronic; the caller sets the body's shape.
        @JvmStatic
        fun confirmElectronicOrder(body: RequestBody, next: Consumer<ConfirmOrderBean>, err: Consumer<Throwable>): Disposable =
                api.confirmElectronicOrder(body).request(next, err)

        // Makes one GET of order/{order_id}/state per call; nothing here repeats it, so any
        // polling is up to the caller.
        @JvmStatic
        fun getOrderState(orderId: String, next: Consumer<OrderStateBean>, err: Consumer<Throwable>): Disposable =
                api.orderState(orderId).request(next, err)

        // GET order/{order_id}/alipay; the AliPayBean is handed to next unchanged.
        @JvmStatic
        fun getAliPay(orderId: String, next: Consumer<AliPayBean>, err: Consumer<Throwable>): Disposable =
                api.aliPay(orderId).request(next, err)

        // The WeChat counterpart of getAliPay, using GET order/{order_id}/wechat_pay.
        @JvmStatic
        fun getWechatPay(orderId: String, next: Consumer<WechatPayBean>, err: Consumer<Throwable>): Disposable =
                api.wechatPay(orderId).request(next, err)

        // The same DELETE as the outer HttpFactory.deleteOrder.
        @JvmStatic
        fun deleteOrder(orderId: String, next: Consumer<BaseCode>, err: Consumer<Throwable>): Disposable =
                api.deleteOrder(orderId).request(next, err)

        // Lists orders/electronic (plural path), unlike the POST to order/electronic above.
        @JvmStatic
        fun eleOrderList(next: Consumer<EleOrderListBean>, err: Consumer<Throwable>): Disposable =
                api.eleOrderList().request(next, err)

        // The same advert/{type} request as ApiHelper.requestAdvert.
        @JvmStatic
        fun banner(type: String, next: Consumer<AdverBean>, err: Consumer<Throwable>): Disposable =
                api.advert(type).request(next, err)

        // hot_specs gives a HotSpecBean, whereas the top-level ApiClient.getHotSpecs reads
        // hot_words as a HotSpecsBean.
        @JvmStatic
        fun hotSpec(next: Consumer<HotSpecBean>, err: Consumer<Throwable>): Disposable =
                api.hotSpec().request(next, err)
    }

    /**
     * Customer service: phone numbers and frequent questions.
     */
    object oApiClient {
        /**
         * The same per-access getter as above.
         */
        private val api: HttpService
            get() = HttpServiceProvider.apiService()

        /**
         * GET phone_number, with no parameters.
         */
        @JvmStatic
        fun requestPhoneNumber(next: Consumer<PhoneNumberBean>, err: Consumer<Throwable>): Disposable =
                api.phoneNumber().request(next, err)

        /**
         * The type becomes the path segment of problems/{type}.
         */
        @JvmStatic
        fun requestProblems(type: String, next: Consumer<ProblemBean>, err: Consumer<Throwable>): Disposable =
                api.problems(type).request(next, err)
    }
}
