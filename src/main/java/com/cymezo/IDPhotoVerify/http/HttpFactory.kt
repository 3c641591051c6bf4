/*
 * Wraps the app's one retrofit HttpService so a screen can start a request with two callbacks and
 * get back a Disposable. Every method except umengTask calls the HttpService endpoint of the same
 * name with its arguments unchanged. It then passes the resulting Observable, an executor and both
 * consumers to a subscribe extension. getPhoneNumber, umengTask, showWindowTip and activeShare
 * pass getSingleExecutor(), and every other method passes getCacheExecutor(). The object keeps no
 * state besides the service, so the methods can be called in any order, and the caller owns each
 * returned Disposable.
 */
package com.cymezo.IDPhotoVerify.http

import com.cymezo.IDPhotoVerify.model.OrderDetail
import com.cymezo.IDPhotoVerify.model.WindowTip
import com.cymezo.IDPhotoVerify.model.bean.CheckResultBean
import com.cymezo.IDPhotoVerify.model.bean.ComPayBean
import com.cymezo.IDPhotoVerify.model.bean.ComWxPayBean
import com.cymezo.IDPhotoVerify.model.bean.CommentBean
import com.cymezo.IDPhotoVerify.model.bean.ComposingBean
import com.cymezo.IDPhotoVerify.model.bean.ConfirmBean
import com.cymezo.IDPhotoVerify.model.bean.ConfirmBean1
import com.cymezo.IDPhotoVerify.model.bean.FinalPicBean
import com.cymezo.IDPhotoVerify.model.bean.GenerateExtractCodeBean
import com.cymezo.IDPhotoVerify.model.bean.LocalOrderBean
import com.cymezo.IDPhotoVerify.model.bean.LocalOrderComposingBean
import com.cymezo.IDPhotoVerify.model.bean.PayBean
import com.cymezo.IDPhotoVerify.model.bean.PhoneNumber
import com.cymezo.IDPhotoVerify.model.bean.PromotionBean
import com.cymezo.IDPhotoVerify.model.bean.SignSpecBean
import com.cymezo.IDPhotoVerify.model.bean.SmudgeBean
import com.cymezo.IDPhotoVerify.model.bean.SpecBean
import com.cymezo.IDPhotoVerify.model.bean.UploadResultBean
import com.cymezo.IDPhotoVerify.model.bean.WxPayBean
import com.cymezo.IDPhotoVerify.model.bean.base.BaseBean
import com.cymezo.IDPhotoVerify.model.bean.base.ComposingAllBean
import com.cymezo.institute.model.bean.apiV2.UpOriginalBean
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * As a Kotlin object there is one instance per process, created on first access, which is also
 * when the service below is built.
 */
object HttpFactory {

    /**
     * Built once from RetrofitProvider's shared retrofit, and used by every wrapper and both
     * getters, so that retrofit's base url and client settings apply to all of them.
     */
    private val provider: HttpService = RetrofitProvider.getOrCreate().create(HttpService::class.java)

    /**
     * For callers that subscribe to an endpoint themselves instead of going through one of the
     * wrappers below.
     */
    fun getProvider(): HttpService = provider

    /** The same instance, under the name PaymentPage calls it by. */
    fun getApiService(): HttpService = provider

    /**
     * Both consumers are typed nullable, like most here; the value is handed on exactly as the
     * extension delivers it.
     */
    fun getPhoneNumber(consumer: Consumer<PhoneNumber?>, error: Consumer<Throwable?>): Disposable {
        return provider.getPhoneNumber().subscribeOnNextConsumerAndErrorConsumer(getSingleExecutor(), consumer, error)
    }

    /**
     * Makes no HTTP request: the value is emitted once as is and handled by
     * subscribeOnNextConsumerWithUmeng, the only call here using that extension. value must be
     * non-null, since Observable.just rejects null.
     */
    fun umengTask(value: String, consumer: Consumer<String>, error: Consumer<Throwable?>): Disposable {
        return Observable.just(value).subscribeOnNextConsumerWithUmeng(getSingleExecutor(), consumer, error)
    }

    /**
     * No argument reaches the endpoint, so what comes back depends only on the server side.
     */
    fun showWindowTip(consumer: Consumer<WindowTip?>, error: Consumer<Throwable?>): Disposable {
        return provider.showWindowTip().subscribeOnNextConsumerAndErrorConsumer(getSingleExecutor(), consumer, error)
    }

    /**
     * keyWord goes to the endpoint unchanged; no trimming or check is done here.
     */
    fun listSpecs(keyWord: String, next: Consumer<SpecBean?>, error: Consumer<Throwable?>): Disposable {
        return provider.listSpecs(keyWord)
                .subscribeOnNextConsumerAndErrorConsumer(getCacheExecutor(), next, error)
    }

    /**
     * The caller builds the whole RequestBody, media type included; this layer adds nothing to it.
     */
    fun checkSpecification(requestBody: RequestBody, next: Consumer<CheckResultBean?>, error: Consumer<Throwable?>): Disposable {
        return provider.checkSpecification(requestBody)
                .subscribeOnNextConsumerAndErrorConsumer(getCacheExecutor(), next, error)
    }

    /**
     * Unlike uploadSpecPic, the reply arrives as a raw ResponseBody, so the caller parses it and
     * must read or close it.
     */
    fun uploadPic(requestBody: RequestBody, next: Consumer<ResponseBody?>, error: Consumer<Throwable?>): Disposable {
        return provider.uploadPic(requestBody)
                .subscribeOnNextConsumerAndErrorConsumer(getCacheExecutor(), next, error)
    }

    fun uploadSpecPic(requestBody: RequestBody, next: Consumer<UploadResultBean?>, error: Consumer<Throwable?>): Disposable {
        return provider.uploadSpecPic(requestBody)
                .subscribeOnNextConsumerAndErrorConsumer(getCacheExecutor(), next, error)
    }

    fun checkPromotionCode(code: String, next: Consumer<PromotionBean?>, error: Consumer<Throwable?>): Disposable {
        return provider.checkPromotionCode(code)
                .subscribeOnNextConsumerAndErrorConsumer(getCacheExecutor(), next, error)
    }

    fun freeGetExtractCode(requestBody: RequestBody, next: Consumer<GenerateExtractCodeBean?>, error: Consumer<Throwable?>): Disposable {
        return provider.freeGetExtractCode(requestBody)
                .subscribeOnNextConsumerAndErrorConsumer(getCacheExecutor(), next, error)
    }

    /**
     * orderId and map go to the endpoint in that order; no keys are added to or checked in the map
     * here.
     */
    fun aliPayComposing(orderId: String, map: Map<String, String>, next: Consumer<PayBean?>, error: Consumer<Throwable?>): Disposable {
        return provider.aliPayComposing(orderId, map)
                .subscribeOnNextConsumerAndErrorConsumer(getCacheExecutor(), next, error)
    }

    /**
     * Yields the same PayBean as aliPayComposing, but through the payment endpoint; the choice of
     * wrapper picks the server route, not the parsing.
     */
    fun payment(orderId: String, map: Map<String, String>, next: Consumer<PayBean?>, error: Consumer<Throwable?>): Disposable {
        return provider.payment(orderId, map)
                .subscribeOnNextConsumerAndErrorConsumer(getCacheExecutor(), next, error)
    }

    /**
     * The WeChat variants yield WxPayBean instead of PayBean, so each pay flow needs its own
     * result handling.
     */
    fun wechatPay(orderId: String, map: Map<String, String>, next: Consumer<WxPayBean?>, error: Consumer<Throwable?>): Disposable {
        return provider.wechatPay(orderId, map)
                .subscribeOnNextConsumerAndErrorConsumer(getCacheExecutor(), next, error)
    }

    fun wechatPayComposing(orderId: String, map: Map<String, String>, next: Consumer<WxPayBean?>, error: Consumer<Throwable?>): Disposable {
        return provider.wechatPayComposing(orderId, map)
                .subscribeOnNextConsumerAndErrorConsumer(getCacheExecutor(), next, error)
    }

    /**
     * Yields ConfirmBean1, while comConfirmOrder yields ConfirmBean, so the two confirmations are
     * parsed into different types.
     */
    fun paymentConfirm(orderId: String, map: Map<String, String>, next: Consumer<ConfirmBean1?>, error: Consumer<Throwable?>): Disposable {
        return provider.paymentConfirm(orderId, map)
                .subscribeOnNextConsumerAndErrorConsumer(getCacheExecutor(), next, error)
    }

    /**
     * The last of the four methods that run on the single executor.
     */
    fun activeShare(consumer: Consumer<CommentBean?>, error: Consumer<Throwable?>): Disposable {
        return provider.activeShare().subscribeOnNextConsumerAndErrorConsumer(getSingleExecutor(), consumer, error)
    }

    /**
     * code and version are both Strings passed by position, so swapping them still compiles and
     * only shows up in the server's reply.
     */
    fun getFinalPic(code: String, version: String, next: Consumer<FinalPicBean?>, error: Consumer<Throwable?>): Disposable {
        return provider.getFinalPic(code, version)
                .subscribeOnNextConsumerAndErrorConsumer(getCacheExecutor(), next, error)
    }

    fun getSpecById(specId: String, next: Consumer<SignSpecBean?>, error: Consumer<Throwable?>): Disposable {
        return provider.getSpecById(specId).subscribeOnNextConsumerAndErrorConsumer(getCacheExecutor(), next, error)
    }

    /**
     * Only specId is sent, with no parameter map, unlike paymentContinue and comConfirmOrder.
     */
    fun comAliPay(specId: String, next: Consumer<ComPayBean?>, error: Consumer<Throwable?>): Disposable {
        return provider.comAliPay(specId).subscribeOnNextConsumerAndErrorConsumer(getCacheExecutor(), next, error)
    }

    fun comWechatPay(specId: String, next: Consumer<ComWxPayBean?>, error: Consumer<Throwable?>): Disposable {
        return provider.comWechatPay(specId).subscribeOnNextConsumerAndErrorConsumer(getCacheExecutor(), next, error)
    }

    /**
     * Takes an id plus a map like payment, and yields the same PayBean type.
     */
    fun paymentContinue(specId: String, map: Map<String, String>, next: Consumer<PayBean?>, error: Consumer<Throwable?>): Disposable {
        return provider.paymentContinue(specId, map).subscribeOnNextConsumerAndErrorConsumer(getCacheExecutor(), next, error)
    }

    fun comConfirmOrder(specId: String, map: Map<String, String>, next: Consumer<ConfirmBean?>, error: Consumer<Throwable?>): Disposable {
        return provider.comConfirmOrder(specId, map)
                .subscribeOnNextConsumerAndErrorConsumer(getCacheExecutor(), next, error)
    }

    /**
     * 激活订单
     */
    fun activeOrder(specId: String, map: Map<String, String>, next: Consumer<ResponseBody?>, error: Consumer<Throwable?>): Disposable {
        // The reply is a raw ResponseBody; the caller decides from its content whether activation
        // worked.
        return provider.activeOrder(specId, map).subscribeOnNextConsumerAndErrorConsumer(getCacheExecutor(), next, error)
    }

    //获取订单信息
    fun composingOrderDetail(specId: String, next: Consumer<OrderDetail?>, error: Consumer<Throwable?>): Disposable {
        return provider.composingOrderDetail(specId).subscribeOnNextConsumerAndErrorConsumer(getCacheExecutor(), next, error)
    }

    fun composingConfirm(requestBody: RequestBody, next: Consumer<ComposingBean?>, error: Consumer<Throwable?>): Disposable {
        return provider.composingConfirm(requestBody).subscribeOnNextConsumerAndErrorConsumer(getCacheExecutor(), next, error)
    }

    /**
     * Like activeOrder and cancelPayment, this hands back a raw ResponseBody and leaves the caller
     * to interpret the result.
     */
    fun changePayState(orderId: String, map: Map<String, String>, next: Consumer<ResponseBody?>, error: Consumer<Throwable?>): Disposable {
        return provider.changePayState(orderId, map).subscribeOnNextConsumerAndErrorConsumer(getCacheExecutor(), next, error)
    }

    /**
     * orderList is already a RequestBody, so the caller serialises the list; nothing is encoded
     * here.
     */
    fun myPhoto(orderList: RequestBody, next: Consumer<LocalOrderBean?>, error: Consumer<Throwable?>): Disposable {
        return provider.myPhoto(orderList).subscribeOnNextConsumerAndErrorConsumer(getCacheExecutor(), next, error)
    }

    /**
     * 取消支付
     */
    fun cancelPayment(string: String, next: Consumer<ResponseBody?>, error: Consumer<Throwable?>): Disposable {
        // The single String is the endpoint's only argument and is passed through without a check.
        return provider.cancelPayment(string).subscribeOnNextConsumerAndErrorConsumer(getCacheExecutor(), next, error)
    }

    /**
     * Despite its name, jsonString is a RequestBody, so the caller must already have encoded the
     * JSON and set its media type.
     */
    fun deletePics(jsonString: RequestBody, next: Consumer<BaseBean?>, error: Consumer<Throwable?>): Disposable {
        return provider.deletePics(jsonString).subscribeOnNextConsumerAndErrorConsumer(getCacheExecutor(), next, error)
    }

    /**
     * Same input shape as deletePics, but the reply is parsed as ComposingAllBean.
     */
    fun getComposingAllOrder(jsonString: RequestBody, next: Consumer<ComposingAllBean?>, error: Consumer<Throwable?>): Disposable {
        return provider.getComposingAllOrder(jsonString).subscribeOnNextConsumerAndErrorConsumer(getCacheExecutor(), next, error)
    }

    /**
     * The composing counterpart of myPhoto, parsed into LocalOrderComposingBean instead of
     * LocalOrderBean.
     */
    fun myComposingPhoto(jsonString: RequestBody, next: Consumer<LocalOrderComposingBean?>, error: Consumer<Throwable?>): Disposable {
        return provider.myComposingPhoto(jsonString).subscribeOnNextConsumerAndErrorConsumer(getCacheExecutor(), next, error)
    }

    /**
     * Does for WxPayBean what paymentContinue does for PayBean: an id plus a map, forwarded
     * unchanged.
     */
    fun wechatPayContinue(string: String, map: Map<String, String>, next: Consumer<WxPayBean?>, error: Consumer<Throwable?>): Disposable {
        return provider.wechatPayContinue(string, map).subscribeOnNextConsumerAndErrorConsumer(getCacheExecutor(), next, error)
    }


    /** Where to upload a picture (key and url). */
    fun requestUploadAddress(next: Consumer<UpOriginalBean>, error: Consumer<Throwable>): Disposable {
        // This method, uploadImage and requestSmudge declare non-null consumer types, unlike the
        // nullable ones above.
        return provider.requestUploadAddress().subscribeOnNextConsumerAndErrorConsumer(getCacheExecutor(), next, error)
    }

    /** PUTs the picture's bytes to the upload url. */
    fun uploadImage(url: String, body: RequestBody, next: Consumer<Response<ResponseBody>>, error: Consumer<Throwable>): Disposable {
        // next receives the whole retrofit Response, so the status code and headers are there for
        // the caller to check, not only the body.
        return provider.uploadImage(url, body).subscribeOnNextConsumerAndErrorConsumer(getCacheExecutor(), next, error)
    }

    /** Makes the ID photo of an uploaded picture. */
    fun requestSmudge(body: RequestBody, next: Consumer<SmudgeBean>, error: Consumer<Throwable>): Disposable {
        // The caller builds the body; like the two upload steps before it, this runs on the cache
        // executor.
        return provider.requestSmudge(body).subscribeOnNextConsumerAndErrorConsumer(getCacheExecutor(), next, error)
    }
}
